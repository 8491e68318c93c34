/*
 * Sets up the home screen and then loads its game list. onCreate starts the interstitial load,
 * stores the decoded city, wires the list and the seven navigation buttons, and finally calls
 * loadNextGames. loadNextGames empties gameList and queues a GET that carries the User header. Its
 * callback decodes and parses the reply, refills gameList and swaps in a new adapter over it.
 */
package com.zenrerix.bolaoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen, opened after login. It creates the shared interstitial (Global.liveAds), keeps the
 * user's city in Global.currentCity, lists every game of /live-games and opens the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The adapter receives this same list object. loadNextGames clears it before every request and
     * refills it only when the server answers OK.
     */
    public ArrayList<Game> gameList = new ArrayList<>();

    private ProgressBar progressBar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Each button starts one other screen. MainActivity stays beneath it on the back stack.
     */
    Button meusBoloesBtn, criarBtn, buscarBtn, liveBtn, vantagensBtn, mensagensBtn, opcoesBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_main);

        // AdMob Inicialize: the interstitial LiveGamesActivity and the ranking show
        Global.liveAds = new InterstitialAd(this);
        Global.liveAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here and runs in the background. Any screen that later reads
        // Global.liveAds gets this same object, in whatever state its load has reached.
        Global.liveAds.loadAd(adRequest);

        // OpcoesActivity shows it and AdsActivity searches the ads of this city. Read back as
        // UTF-8, as LoginActivity does with the name.
        Global.currentCity = new String(Global.user.getCity().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        mRecyclerView = (RecyclerView) findViewById(R.id.main_games_list);
        // Item changes never resize the RecyclerView itself, so it can skip a layout pass on each
        // change.
        mRecyclerView.setHasFixedSize(true);
        // Vertical and not reversed, so the first game in the reply appears at the top.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        meusBoloesBtn = (Button) findViewById(R.id.main_meus_boloes_btn);
        criarBtn = (Button) findViewById(R.id.main_criar_btn);
        buscarBtn = (Button) findViewById(R.id.main_buscar_btn);
        liveBtn = (Button) findViewById(R.id.main_live_btn);
        vantagensBtn = (Button) findViewById(R.id.main_vantagens_btn);
        mensagensBtn = (Button) findViewById(R.id.main_mensagens_btn);
        opcoesBtn = (Button) findViewById(R.id.main_opcoes_btn);

        meusBoloesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MeusBoloesActivity.class);
                startActivity(intent);
            }
        });
        criarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CriarGrupoActivity.class);
                startActivity(intent);
            }
        });
        buscarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, BuscaActivity.class);
                startActivity(intent);
            }
        });
        liveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LiveGamesActivity.class);
                startActivity(intent);
            }
        });
        vantagensBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AdsActivity.class);
                startActivity(intent);
            }
        });
        mensagensBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GlobalMessageActivity.class);
                startActivity(intent);
            }
        });
        opcoesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, OpcoesActivity.class);
                startActivity(intent);
            }
        });

        // Runs once for each creation of this activity. No other method shown here calls it again.
        loadNextGames();
    }

    /**
     * Shows the spinner and clears gameList before the request. The list and the spinner are
     * changed again only inside the success callback.
     */
    public void loadNextGames() {
        progressBar.setVisibility(View.VISIBLE);
        gameList.clear();

        // The request is queued on the queue supplied by Global, not on one created here.
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/live-games";

        // Volley delivers both callbacks on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes a body without a declared charset as ISO-8859-1: back to the
                    // bytes, then read as UTF-8.
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    // For example, "é" arrives as the two characters "Ã©". Re-encoding them as
                    // ISO-8859-1 gives the bytes C3 A9, which UTF-8 reads back as "é".
                    String utf8Response = new String(bytes, StandardCharsets.UTF_8);

                    Log.d("RESPONSE FOR HOME: ", utf8Response);
                    // Malformed JSON, or a missing "status" or "resultado" key, throws
                    // JSONException. The catch below only prints it, so gameList stays empty and
                    // the spinner stays visible.
                    JSONObject jObj = new JSONObject(utf8Response);

                    // Any status other than "OK" leaves the screen unchanged.
                    if (jObj.getString("status").equals("OK")) {
                        JSONArray games = jObj.getJSONArray("resultado");

                        // Every game is kept here, whatever its status.
                        for (int h = 0; h < games.length(); h++) {
                            // Each element is converted in array order, so index h of the reply
                            // becomes position h in the list.
                            gameList.add(Game.fromLiveGame(games.getJSONObject(h)));
                        }

                        // A new adapter is built on every successful load instead of notifying the
                        // old one. It holds gameList itself.
                        mAdapter = new nextGamesAdapter(MainActivity.this, gameList, false);
                        mRecyclerView.setAdapter(mAdapter);

                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, lost connections and HTTP error codes alike, with one fixed
                // message.
                Toast.makeText(MainActivity.this, "Erro no servidor. Tente novamente mais tarde",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("User", Global.jsonUser);
                return params;
            }
        };
        // add returns at once; the request runs asynchronously and the callbacks above fire later.
        queue.add(stringRequest);
    }
}
