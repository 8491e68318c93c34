/*
 * Shows the games now in progress, and refreshes them from the server once a minute while the
 * screen is in front. onResume starts a Timer whose task moves to the UI thread and calls
 * loadNextGames, and onPause cancels it, so polling runs only between those two callbacks. Each
 * load sends a GET to the live-games endpoint with a user header. It keeps only the LIVE and HT
 * games from the reply and hands them to a new LiveGamesAdapter. onCreate also sets up the list
 * and the ads, and the shared Global.globalShow counter decides whether the full-screen ad is
 * loaded or shown.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGamesActivity extends AppCompatActivity {

    /**
     * loadNextGames fills this list and passes it straight to the adapter, so the activity and the
     * adapter read the same list, which is cleared at the start of each poll.
     */
    public ArrayList<Game> gameList = new ArrayList<>();
    private AdView mAdView;

    private ProgressBar progressBar;

    /**
     * setTimerTask replaces this Timer on every resume, because a cancelled Timer cannot take new
     * tasks.
     */
    Timer timer = new Timer();

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_games);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Jogos Ao Vivo");

        progressBar = findViewById(R.id.progressBarLive);


        mRecyclerView = findViewById(R.id.liveGamesRV);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);



        // The three counter checks are independent, so one value can hit several of them. With 0
        // the ad is shown at once, a new one is loaded, and it is shown again if loaded. With 4
        // the ad is only loaded, and with 9 it is only shown if already loaded.
        if(Global.globalShow ==0)
            Global.liveAds.show();


        if(Global.globalShow%2 ==0) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            Global.liveAds.loadAd(adRequest);
        }

        if(Global.globalShow%3 ==0) {
            if (Global.liveAds.isLoaded()) {
                Global.liveAds.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }


        // The banner is separate from the full-screen ad and gets a new request on every create.
        mAdView = (AdView) findViewById(R.id.adView_live);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Called from onPause, so no poll fires while the screen is hidden.
     */
    private void stopTimer(){
        timer.cancel();
    }

    private void setTimerTask() {

        // A new Timer is needed here because onPause cancelled the old one, and scheduling on a
        // cancelled Timer throws IllegalStateException.
        timer = new Timer();
        // A delay of 0 makes the first load run as soon as the screen resumes. The later loads
        // follow every 60000 ms, that is once a minute.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, but loadNextGames changes
                // views and so must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNextGames();
                    }
                });
            }
        }, 0, 60000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTimerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }


    public void loadNextGames(){
        Log.d("Loading goals", "LOADED");
        progressBar.setVisibility(View.VISIBLE);
        // The list is emptied before the request so that each poll rebuilds it from the reply
        // instead of adding the same games again.
        gameList.clear();

        RequestQueue MyRequestQueue = Global.getRequestQueue(this);
        String url = Global.host+"/live-games";

        Log.d("HERE","HERE");
        StringRequest MyStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // ISO-8859-1 maps each char back to exactly one byte, so this recovers the raw
                    // body bytes. Decoding them again as UTF-8 brings back multi-byte characters,
                    // such as accented letters, when Volley first read the body as ISO-8859-1.
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    String utf8Response = new String(bytes, StandardCharsets.UTF_8);

                    Log.d("RESPONSE FOR HOME: ", utf8Response);
                    JSONObject jObj = new JSONObject(utf8Response);

                    // The list and adapter are updated only when status is "OK".
                    String status = jObj.getString("status");
                    if(status.equals("OK")){

                        JSONArray games = jObj.getJSONArray("resultado");

                        for (int h=0; h<games.length(); h++){
                            Game game = Game.fromLiveGame(games.getJSONObject(h));

                            // Games in any other status are dropped, so the screen lists only
                            // games being played or at half time.
                            if(game.getStatus().equals("LIVE") || game.getStatus().equals("HT")) {
                                gameList.add(game);
                            }
                        }


                        // A new adapter is built on each successful reply, with false for its last
                        // flag.
                        mAdapter = new LiveGamesAdapter(LiveGamesActivity.this, gameList, false);
                        mRecyclerView.setAdapter(mAdapter);

                    }

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // Malformed JSON shows the server error, and the timer keeps polling.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(LiveGamesActivity.this, "Erro no servidor. Tente novamente mais tarde",
                            Toast.LENGTH_LONG).show();
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors show a toast, and the next tick tries again.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(LiveGamesActivity.this, "Erro no servidor. Tente novamente mais tarde",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String>  params = new HashMap<>();
                // The server receives the current user as the "User" header on every poll.
                params.put("User",Global.jsonUser);

                return params;
            }
        };
        // The queue sends the request off the main thread, and Volley delivers both listeners back
        // on the main thread, where they can touch the views.
        MyRequestQueue.add(MyStringRequest);

    }
}
