/*
 * The backend replacement (stubs/backend): a small working stand-in for the app's server (the host
 * Global.host points at), run in the test JVM on 127.0.0.1 with the JDK's com.sun.net.httpserver.
 * Its state lives in memory, seeded from the class-path resource /backend-seed.json; Api computes
 * every answer from that state and the request. Not the real backend.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** While true, /atualizando answers {"status":"OK"}. */
    public volatile boolean maintenance;
    /** The /lastVersionRequired version (seed "1.0"). */
    public volatile String requiredVersion;
    /** The /options flags (seed values); atualizar_ranking and ultima_atualizacao are added to them. */
    public final Map<String, Integer> options = new ConcurrentHashMap<>();
    /** email -> the new password /recuperarSenha set. */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** "METHOD /path?query" of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            api = new Api(this, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("backend-seed.json: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one), seeded from /backend-seed.json. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets a game's status ("NS", "LIVE", "HT", "FT") and score, as a result arriving would; moves rankings. */
    public void setResult(int gameId, String status, int home, int away) {
        try {
            api.result(gameId, status, home, away);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod(), query = uri.getRawQuery();
            requests.add(method + " " + uri.getRawPath() + (query == null ? "" : "?" + query));
            String[] s = uri.getRawPath().substring(1).split("/");
            for (int i = 0; i < s.length; i++) s[i] = decode(s[i]);
            if (method.equals("GET") && s.length == 2 && s[0].equals("img") && s[1].endsWith(".png")) {
                send(ex, 200, "image/png", png(s[1]));
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(query, p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JSONObject answer;
            try {
                answer = api.handle(method, s, p, ex.getRequestHeaders().getFirst("User"),
                        ex.getRequestHeaders().getFirst("Cookie"), ex.getResponseHeaders());
            } catch (Api.Refusal r) {
                answer = new JSONObject().put("status", "ERROR").put("error", new JSONObject().put("message", r.getMessage()));
            }
            if (answer == null) {
                send(ex, 404, "application/json", "{\"status\":\"ERROR\",\"error\":{\"message\":\"Não encontrado.\"}}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds the pairs of a URL-encoded (UTF-8) query string or form body to p. */
    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) p.put(decode(pair), "");
            else p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A small solid-colour PNG whose colour comes from the name's hash. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.setUseCache(false);
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
