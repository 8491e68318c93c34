/*
 * Part of the backend replacement (stubs/backend): a small working stand-in for the app's server, run in
 * the test JVM on 127.0.0.1. This class holds its state in memory (loaded from /backend-seed.json) and
 * computes every answer of the API from that state and from the request. Not the real backend.
 */
package backend;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {
    /** A refusal: answered as {"status":"ERROR","error":{"message":...}} with HTTP 200. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) { super(message); }
    }

    private final BackendServer server;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(); // by email
    private final Map<String, JSONObject> groups = new LinkedHashMap<>(); // by id
    private final Map<String, List<String>> members = new HashMap<>(); // group id -> emails
    private final List<JSONObject> games, bets, ads;
    private final JSONArray leagues, messages;
    private final JSONObject logos, groupMessages;
    private final Map<String, List<JSONObject>> chats = new HashMap<>();
    private final Map<String, Set<Integer>> read = new HashMap<>();
    private final Map<String, Integer> notify = new HashMap<>();
    private final Map<String, int[]> notification = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long changed = System.currentTimeMillis() / 1000; // last change that moves a ranking
    private int nextGroupId = 101; // never handed out again, even after its group is deleted

    Api(BackendServer server, JSONObject seed) throws JSONException {
        this.server = server;
        server.requiredVersion = seed.getString("version");
        JSONObject options = seed.getJSONObject("options");
        for (String k : keys(options)) server.options.put(k, options.getInt(k));
        for (JSONObject u : list(seed.getJSONArray("users"))) users.put(u.getString("email"), u);
        for (JSONObject g : list(seed.getJSONArray("groups"))) {
            groups.put(g.getString("id"), g);
            nextGroupId = Math.max(nextGroupId, Integer.parseInt(g.getString("id")) + 1);
            List<String> m = new ArrayList<>();
            for (int i = 0; i < g.getJSONArray("members").length(); i++) m.add(g.getJSONArray("members").getString(i));
            members.put(g.getString("id"), m);
        }
        leagues = seed.getJSONArray("leagues");
        logos = seed.getJSONObject("logos");
        games = list(seed.getJSONArray("games"));
        bets = list(seed.getJSONArray("bets"));
        messages = seed.getJSONArray("messages");
        JSONObject r = seed.getJSONObject("read");
        for (String e : keys(r)) {
            read.put(e, new HashSet<>());
            for (int i = 0; i < r.getJSONArray(e).length(); i++) read.get(e).add(r.getJSONArray(e).getInt(i));
        }
        groupMessages = seed.getJSONObject("groupMessages");
        JSONObject chat = seed.getJSONObject("chat");
        for (String g : keys(chat)) chats.put(g, list(chat.getJSONArray(g)));
        ads = list(seed.getJSONArray("ads"));
        JSONObject n = seed.getJSONObject("notify");
        for (String e : keys(n)) notify.put(e, n.getInt(e));
    }

    /** Answers one request; null means HTTP 404. */
    synchronized JSONObject handle(String m, String[] s, Map<String, String> p, String userHeader, String cookie,
                                   Headers out) throws JSONException {
        String me = caller(userHeader, cookie);
        switch (m + " /" + String.join("/", s)) {
            case "GET /options": return options();
            case "GET /lastVersionRequired": return ok().put("version", server.requiredVersion);
            case "GET /atualizando": return new JSONObject().put("status", server.maintenance ? "OK" : "NO");
            case "POST /login": {
                JSONObject u = users.get(arg(p, "email").trim().toLowerCase(Locale.ROOT));
                if (u == null || arg(p, "password").isEmpty() || !u.getString("password").equals(arg(p, "password")))
                    throw new Refusal("Usuário e/ou senha incorretos.");
                return session(u, out);
            }
            case "GET /loginFacebook":
                for (JSONObject u : users.values())
                    if (!arg(p, "facebookId").isEmpty() && u.optString("facebookId").equals(arg(p, "facebookId")))
                        return session(u, out);
                return null;
            case "POST /user": return register(p);
            case "POST /recuperarSenha": {
                String email = arg(p, "email").trim().toLowerCase(Locale.ROOT);
                if (!users.containsKey(email)) throw new Refusal("Email não cadastrado.");
                String password = String.format("%08d", random.nextInt(100000000));
                users.get(email).put("password", password);
                server.outbox.put(email, password);
                return ok("Uma nova senha foi enviada para o seu email.");
            }
            case "POST /user/name":
                if (arg(p, "name").trim().isEmpty()) throw new Refusal("Informe o nome.");
                user(me).put("name", arg(p, "name").trim());
                return ok("Nome alterado com sucesso!");
            case "GET /leagues": return ok().put("leagues", leagues);
            case "POST /group": return createGroup(user(me).getString("email"), p);
            case "GET /groups": {
                String email = user(me).getString("email");
                JSONArray a = new JSONArray();
                for (JSONObject g : groups.values()) if (members.get(g.getString("id")).contains(email)) a.put(groupJson(g));
                return ok().put("groups", a);
            }
            case "GET /searchgroups": {
                String q = arg(p, "search").toLowerCase(Locale.ROOT);
                JSONArray a = new JSONArray();
                for (JSONObject g : groups.values())
                    if ((g.getString("name") + "\n" + g.getString("id") + "\n" + g.getString("owner")).toLowerCase(Locale.ROOT).contains(q))
                        a.put(groupJson(g));
                return ok().put("groups", a);
            }
            case "POST /group/join": {
                String email = user(me).getString("email");
                JSONObject g = group(arg(p, "id_group"));
                List<String> ms = members.get(g.getString("id"));
                if (ms.contains(email)) throw new Refusal("Você já participa deste grupo.");
                if (!g.getString("password").isEmpty() && !g.getString("password").equals(arg(p, "password")))
                    throw new Refusal("Senha incorreta.");
                ms.add(email);
                changed();
                return ok("Você entrou no grupo!");
            }
            case "POST /group/exit": {
                JSONObject g = group(arg(p, "id_group"));
                if (!members.get(g.getString("id")).remove(user(me).getString("email")))
                    throw new Refusal("Você não participa deste grupo.");
                changed();
                return ok("Você saiu do grupo.");
            }
            case "POST /group/password":
                owned(me, arg(p, "id_group"), "alterar a senha do grupo.").put("password", arg(p, "password"));
                return ok("Senha alterada com sucesso!");
            case "POST /group/user/delete": {
                JSONObject g = owned(me, arg(p, "id_group"), "remover participantes.");
                String who = arg(p, "id_user_to_delete").trim().toLowerCase(Locale.ROOT);
                if (who.equals(g.getString("owner"))) throw new Refusal("O dono não pode ser removido do grupo.");
                if (!members.get(g.getString("id")).remove(who)) throw new Refusal("Usuário não participa deste grupo.");
                changed();
                return ok("Usuário removido do grupo.");
            }
            case "GET /groupInfo": return groupInfo(group(arg(p, "id_group")));
            case "GET /games": {
                JSONArray a = new JSONArray();
                for (JSONObject g : games) {
                    if (!g.has("group")) continue;
                    a.put(new JSONObject().put("team1", g.getString("home")).put("team2", g.getString("away"))
                            .put("fifa_id", g.getInt("id")).put("image1", logo(g.getString("home")))
                            .put("image2", logo(g.getString("away"))).put("game_date", g.getString("date").substring(0, 10))
                            .put("group_game", g.getString("group")).put("game_stadium", g.getString("stadium"))
                            .put("horario", g.getString("date").substring(11)));
                }
                return ok().put("games", a);
            }
            case "GET /palpitesother":
                return palpites(arg(p, "id_user").trim().toLowerCase(Locale.ROOT), group(arg(p, "id_group")), arg(p, "league_id"));
            case "POST /palpite": return saveBet(user(me).getString("email"), p);
            case "GET /live-games": return liveGames();
            case "GET /messages/*": {
                Set<Integer> seen = read.getOrDefault(user(me).getString("email"), new HashSet<>());
                JSONArray a = new JSONArray();
                for (JSONObject x : list(messages))
                    a.put(new JSONObject(x.toString()).put("isRead", seen.contains(x.getInt("id")) ? 1 : 0));
                return ok().put("messages", a);
            }
            case "POST /messages/read": {
                String email = user(me).getString("email");
                for (JSONObject x : list(messages))
                    if (String.valueOf(x.getInt("id")).equals(arg(p, "id").trim())) {
                        read.computeIfAbsent(email, k -> new HashSet<>()).add(x.getInt("id"));
                        return ok("Mensagem lida.");
                    }
                throw new Refusal("Mensagem não encontrada.");
            }
            case "POST /chat": {
                String email = user(me).getString("email");
                JSONObject g = group(arg(p, "id_group"));
                if (!members.get(g.getString("id")).contains(email)) throw new Refusal("Você não participa deste grupo.");
                if (arg(p, "content").trim().isEmpty()) throw new Refusal("Digite uma mensagem.");
                chats.computeIfAbsent(g.getString("id"), k -> new ArrayList<>()).add(new JSONObject()
                        .put("sender", email).put("content", arg(p, "content").trim()).put("date", text(new Date())));
                return ok("Mensagem enviada!");
            }
            case "GET /notification": {
                int[] v = notification.get(user(me).getString("email"));
                if (v == null) return new JSONObject().put("status", "NOT_SET");
                return ok().put("notification", new JSONObject().put("general", v[0]).put("match_warning", v[1]));
            }
            case "POST /notification":
                notification.put(user(me).getString("email"), new int[]{number(p, "general"), number(p, "match_warning")});
                return ok("Notificações salvas.");
            case "GET /notification/status":
                return ok().put("notification", new JSONObject().put("notify", notify.getOrDefault(user(me).getString("email"), 0)));
            case "POST /notification/status":
                notify.put(user(me).getString("email"), "1".equals(arg(p, "status").trim()) ? 1 : 0);
                return ok("Notificações atualizadas.");
            case "GET /searchads": {
                String city = arg(p, "cidade").trim().isEmpty() ? user(me).getString("city") : arg(p, "cidade").trim();
                JSONArray a = new JSONArray();
                for (JSONObject ad : ads)
                    if (ad.getString("city").equalsIgnoreCase(city))
                        a.put(new JSONObject().put("pub_name", ad.getString("pub_name")).put("pub_address", ad.getString("pub_address"))
                                .put("pub_logo", img(ad.getString("pub_logo"))).put("adImage", img(ad.getString("adImage")))
                                .put("link", ad.getString("link")));
                return ok().put("ads", a);
            }
            default: break;
        }
        if (m.equals("DELETE") && s.length == 2 && s[0].equals("group")) {
            JSONObject g = owned(me, s[1], "deletar o grupo.");
            String id = g.getString("id");
            groups.remove(id);
            members.remove(id);
            chats.remove(id);
            bets.removeIf(b -> b.optString("group").equals(id));
            changed();
            return ok("Grupo deletado com sucesso.");
        }
        if (!m.equals("GET") || s.length < 2) return null;
        if (s[0].equals("palpite") && s.length == 2) return palpites(user(me).getString("email"), group(s[1]), arg(p, "league_id"));
        if (s[0].equals("palpite") && s.length == 3) {
            String email = user(me).getString("email");
            String id = group(s[2]).getString("id");
            JSONArray a = new JSONArray();
            for (JSONObject g : games) {
                JSONObject b = bet(email, id, g.getInt("id"));
                boolean finished = g.getString("status").equals("FT");
                if (b != null && s[1].equals(g.optString("group")))
                    a.put(new JSONObject().put("fifa_id", String.valueOf(g.getInt("id"))).put("goals1", b.getInt("home"))
                            .put("goals2", b.getInt("away")).put("team1", g.getString("home")).put("team2", g.getString("away"))
                            .put("goalsEnd1", finished ? g.getInt("hs") : -1).put("goalsEnd2", finished ? g.getInt("as") : -1)
                            .put("image1", logo(g.getString("home"))).put("image2", logo(g.getString("away"))));
            }
            return ok().put("bets", a);
        }
        if (s[0].equals("messages") && s.length == 2) {
            JSONArray a = groupMessages.optJSONArray(group(s[1]).getString("id"));
            return ok().put("messages", a == null ? new JSONArray() : a);
        }
        if (s[0].equals("chat") && s.length == 2) {
            JSONArray a = new JSONArray();
            for (JSONObject c : chats.getOrDefault(group(s[1]).getString("id"), new ArrayList<>())) {
                JSONObject u = users.get(c.getString("sender"));
                a.put(new JSONObject().put("content", c.getString("content")).put("message_date", c.getString("date"))
                        .put("profile_image", img(u.getString("image"))).put("sender", u.getString("name"))
                        .put("senderid", u.getString("email")));
            }
            return ok().put("messages", a);
        }
        return null;
    }

    /** Sets a game's status and score (e.g. a result arriving); moves the rankings. */
    synchronized void result(int gameId, String status, int home, int away) throws JSONException {
        JSONObject g = game(String.valueOf(gameId));
        g.put("status", status).put("hs", home).put("as", away);
        changed();
    }

    /** The points of guess t1-t2 on result r1-r2: the tiers of the app's Funcs.calculateScore. */
    static int points(int t1, int t2, int r1, int r2) {
        if (t1 == r1 && t2 == r2) return 25;
        int real = Integer.signum(r1 - r2);
        if (real == 0) return t1 == t2 ? 10 : 0;
        if (Integer.signum(t1 - t2) != real) return 0;
        if (Math.max(t1, t2) == Math.max(r1, r2)) return 18;
        if (Math.abs(t1 - t2) == Math.abs(r1 - r2)) return 15;
        if (Math.min(t1, t2) == Math.min(r1, r2)) return 12;
        return 10;
    }

    private JSONObject options() throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Integer> e : new TreeMap<>(server.options).entrySet()) o.put(e.getKey(), e.getValue());
        o.put("atualizar_ranking", changed).put("ultima_atualizacao", "Última atualização: " + text(new Date(changed * 1000)));
        return ok().put("options", o);
    }

    private JSONObject session(JSONObject u, Headers out) throws JSONException {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(token, u.getString("email"));
        out.add("Set-Cookie", "session=" + token + "; Path=/");
        return ok().put("user", new JSONObject().put("name", u.getString("name")).put("email", u.getString("email"))
                .put("city", u.getString("city")).put("password", u.getString("password"))
                .put("profile_image", img(u.getString("image"))));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = arg(p, "name").trim(), email = arg(p, "email").trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty() || email.isEmpty()) throw new Refusal("Preencha o nome e o email.");
        if (users.containsKey(email)) throw new Refusal("Este email já está cadastrado.");
        users.put(email, new JSONObject().put("email", email).put("name", name).put("city", arg(p, "city").trim())
                .put("password", arg(p, "password")).put("facebookId", arg(p, "facebookId").trim())
                .put("image", email.split("@")[0]));
        return ok("Usuário cadastrado com sucesso!");
    }

    private JSONObject createGroup(String email, Map<String, String> p) throws JSONException {
        if (arg(p, "name").trim().isEmpty()) throw new Refusal("Informe o nome do grupo.");
        if (league(arg(p, "league").trim()) == null) throw new Refusal("Campeonato não encontrado.");
        String id = String.valueOf(nextGroupId++);
        groups.put(id, new JSONObject().put("id", id).put("name", arg(p, "name").trim())
                .put("league", Integer.parseInt(arg(p, "league").trim())).put("password", arg(p, "password"))
                .put("owner", email).put("image", arg(p, "image_url").isEmpty() ? "grupo-" + id : arg(p, "image_url")));
        members.put(id, new ArrayList<>(List.of(email)));
        return ok("Grupo criado com sucesso!").put("id", id);
    }

    private JSONObject groupJson(JSONObject g) throws JSONException {
        JSONObject league = league(g.getString("league"));
        return new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                .put("id_owner", g.getString("owner")).put("password", g.getString("password").isEmpty() ? "publico" : "privado")
                .put("group_image", img(g.getString("image"))).put("campeonato", league.getString("name"))
                .put("league_id", league.getInt("league_id"));
    }

    private JSONObject groupInfo(JSONObject g) throws JSONException {
        List<JSONObject> ps = new ArrayList<>();
        for (String email : members.get(g.getString("id")))
            ps.add(new JSONObject().put("name", users.get(email).getString("name")).put("id_user", email)
                    .put("score", total(email, g.getString("id"))));
        ps.sort(Comparator.comparingInt((JSONObject x) -> -x.optInt("score")).thenComparing(x -> x.optString("name")));
        return ok().put("groupInfo", new JSONObject().put("n_participants", ps.size())).put("participants", new JSONArray(ps));
    }

    private int total(String email, String groupId) throws JSONException {
        int sum = 0;
        for (JSONObject b : bets) {
            if (!b.getString("user").equals(email) || !b.getString("group").equals(groupId)) continue;
            JSONObject g = game(String.valueOf(b.getInt("game")));
            if (g.getString("status").equals("FT")) sum += points(b.getInt("home"), b.getInt("away"), g.getInt("hs"), g.getInt("as"));
        }
        return sum;
    }

    /** The league's games (by league_id; none given: the group's league) with email's bets in group g. */
    private JSONObject palpites(String email, JSONObject g, String leagueId) throws JSONException {
        int league = leagueId.trim().isEmpty() ? league(g.getString("league")).getInt("league_id") : Integer.parseInt(leagueId.trim());
        JSONArray a = new JSONArray();
        int latest = -1;
        for (JSONObject game : games) {
            if (game.getInt("league") != league) continue;
            String status = game.getString("status");
            JSONObject x = new JSONObject().put("id", game.getInt("id")).put("home_team_name", game.getString("home"))
                    .put("away_team_name", game.getString("away")).put("home_team_logo", logo(game.getString("home")))
                    .put("away_team_logo", logo(game.getString("away"))).put("date_time", game.getString("date"))
                    .put("round", String.valueOf(game.getInt("round"))).put("status", status);
            if (started(game)) x.put("home_score", game.getInt("hs")).put("away_score", game.getInt("as"));
            JSONObject b = bet(email, g.getString("id"), game.getInt("id"));
            if (b != null) {
                x.put("palpite_home", b.getInt("home")).put("palpite_away", b.getInt("away"));
                if (status.equals("FT"))
                    x.put("checked", 1).put("score", points(b.getInt("home"), b.getInt("away"), game.getInt("hs"), game.getInt("as")));
            }
            if (latest < 0 && !status.equals("FT")) latest = a.length();
            a.put(x);
        }
        return ok().put("palpites", a).put("latestPosition", Math.max(latest, 0));
    }

    private JSONObject saveBet(String email, Map<String, String> p) throws JSONException {
        JSONObject g = group(arg(p, "id_group"));
        if (!members.get(g.getString("id")).contains(email)) throw new Refusal("Você não participa deste grupo.");
        JSONObject game = game(arg(p, "id_game"));
        if (started(game)) throw new Refusal("Este jogo já começou. Palpite não permitido.");
        int home, away;
        try {
            home = Integer.parseInt(arg(p, "palpite_home").trim());
            away = Integer.parseInt(arg(p, "palpite_away").trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Palpite inválido.");
        }
        if (home < 0 || away < 0) throw new Refusal("Palpite inválido.");
        JSONObject b = bet(email, g.getString("id"), game.getInt("id"));
        if (b == null) {
            b = new JSONObject().put("user", email).put("group", g.getString("id")).put("game", game.getInt("id"));
            bets.add(b);
        }
        b.put("home", home).put("away", away);
        return ok("Palpite salvo!");
    }

    /** League 648's games of the current round: the one with LIVE/HT games, else the first not finished, else the last. */
    private JSONObject liveGames() throws JSONException {
        String live = null, open = null, last = null;
        for (JSONObject g : games) {
            if (g.getInt("league") != 648) continue;
            String r = String.valueOf(g.getInt("round")), status = g.getString("status");
            if (live == null && status.matches("LIVE|HT")) live = r;
            if (open == null && !status.equals("FT")) open = r;
            last = r;
        }
        String round = live != null ? live : open != null ? open : last;
        JSONArray a = new JSONArray();
        for (JSONObject g : games)
            if (g.getInt("league") == 648 && String.valueOf(g.getInt("round")).equals(round))
                a.put(new JSONObject().put("home_team", g.getString("home")).put("away_team", g.getString("away"))
                        .put("logo_home", logo(g.getString("home"))).put("logo_away", logo(g.getString("away")))
                        .put("round", round).put("date_time", g.getString("date")).put("status", g.getString("status"))
                        .put("home_score", started(g) ? g.optInt("hs") : 0).put("away_score", started(g) ? g.optInt("as") : 0));
        return ok().put("resultado", a);
    }

    // ---- lookups and small helpers ----

    private String caller(String userHeader, String cookie) {
        if (userHeader != null) {
            try {
                String json = new String(userHeader.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String email = new JSONObject(json).optString("email").trim().toLowerCase(Locale.ROOT);
                if (users.containsKey(email)) return email;
            } catch (JSONException ignored) {
                // not a user JSON: try the session cookie
            }
        }
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                c = c.trim();
                if (c.startsWith("session=") && sessions.containsKey(c.substring(8).replace("\"", "")))
                    return sessions.get(c.substring(8).replace("\"", ""));
            }
        }
        return null;
    }

    private JSONObject user(String email) {
        if (email == null) throw new Refusal("Usuário não identificado.");
        return users.get(email);
    }

    private JSONObject group(String id) {
        JSONObject g = groups.get(id.trim());
        if (g == null) throw new Refusal("Grupo não encontrado.");
        return g;
    }

    private JSONObject owned(String me, String groupId, String what) throws JSONException {
        JSONObject g = group(groupId);
        if (!g.getString("owner").equals(user(me).getString("email"))) throw new Refusal("Apenas o dono do grupo pode " + what);
        return g;
    }

    private JSONObject game(String id) throws JSONException {
        for (JSONObject g : games) if (String.valueOf(g.getInt("id")).equals(id.trim())) return g;
        throw new Refusal("Jogo não encontrado.");
    }

    private JSONObject league(String id) throws JSONException {
        for (JSONObject l : list(leagues)) if (String.valueOf(l.getInt("id")).equals(id)) return l;
        return null;
    }

    private JSONObject bet(String email, String groupId, int gameId) throws JSONException {
        for (JSONObject b : bets)
            if (b.getString("user").equals(email) && b.getString("group").equals(groupId) && b.getInt("game") == gameId) return b;
        return null;
    }

    private static boolean started(JSONObject game) {
        return !game.optString("status").equals("NS");
    }

    private String logo(String team) {
        return logos.has(team) ? logos.optString(team) : img(team);
    }

    /** A full URL as is; else the server's own /img/<slug>.png. */
    private String img(String name) {
        if (name.contains("://")) return name;
        String slug = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return server.url() + "/img/" + (slug.isEmpty() ? "x" : slug) + ".png";
    }

    private void changed() {
        changed = System.currentTimeMillis() / 1000;
    }

    /** dd/MM/yyyy HH:mm in the JVM's default time zone. */
    private static String text(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(d);
    }

    private static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(arg(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Valor inválido.");
        }
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    private static JSONObject ok(String message) throws JSONException {
        return ok().put("message", message);
    }

    private static List<String> keys(JSONObject o) {
        List<String> k = new ArrayList<>();
        for (Iterator<String> i = o.keys(); i.hasNext(); ) k.add(i.next());
        return k;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }
}
