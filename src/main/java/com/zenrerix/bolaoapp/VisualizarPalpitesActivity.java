/*
 * Shows another participant's guesses for the selected group. onCreate sets up the list, the
 * action bar title, the progress bar and a banner ad, then calls getPalpites. getPalpites sends a
 * GET request with the participant's email, the group id and the league id read from Global, plus
 * a User header. On success it parses each entry into a Game, saves latestPosition in Global,
 * attaches a new PalpiteAdapter and scrolls to that position. gamesArray is shared between the
 * request and the adapter, and both failure paths hide the progress bar and show a toast.
 */
package com.zenrerix.bolaoapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisualizarPalpitesActivity extends AppCompatActivity {


    private AdView mAdView;

    private RecyclerView mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;

    /**
     * Handed by reference to each new PalpiteAdapter; getPalpites clears it before refilling, so
     * any guesses from an earlier load are dropped.
     */
    ArrayList<Game> gamesArray = new ArrayList<>();

    ProgressBar progressBar;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizar_palpites);

        progressBar = (ProgressBar)findViewById(R.id.progressBar3);


        //LISTA DE JOGOS
        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.palpites_other_view);
        // Tells RecyclerView that changes to its items never resize the view itself, so it can
        // skip a full relayout when they change.
        mRecyclerViewGroups.setHasFixedSize(true);
        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);

        //PERMITE USAR BOTÃO VOLTAR DA ACTION BAR
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Global.otherParticipant must be set before this activity starts: its name becomes the
        // title here, and its email is sent in the request.
        getSupportActionBar().setTitle(Global.otherParticipant.getName());


        // Hidden once the response is handled or the request fails.
        progressBar.setVisibility(View.VISIBLE);

        // The ad loads on its own, regardless of whether the guesses request succeeds.
        mAdView = (AdView) findViewById(R.id.adView_palpites_other);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        //CHAMA WS QUE RETORNAR TODOS JOGOS E PALPITES DO PARTICIPANTE
        getPalpites();




    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes this screen, so the user returns to whichever activity is below it on the
        // back stack.
        finish();
        return true;
    }

    public void getPalpites() {

        // Cleared at the start of each call, so calling getPalpites again rebuilds the list
        // instead of adding duplicates.
        gamesArray.clear();

        // Every call shares the app's one request queue.
        RequestQueue requestQueue = Global.getRequestQueue(this);
        String URL = Global.host+"/palpitesother?id_user="+Uri.encode(Global.otherParticipant.getEmail())+"&id_group="+Global.selectedGroup.getId()+"&league_id="+Global.selectedGroup.getLeagueId();


        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Volley decodes the body as ISO-8859-1 when no charset is declared.
                    // Re-encoding to those bytes and decoding them as UTF-8 restores accents; for
                    // example "ã" sent as bytes C3 A3 first arrives as "Ã£" and comes back as "ã".
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    String utf8Response = new String(bytes, StandardCharsets.UTF_8);

                    Log.d("RESPONSE: ",utf8Response);

                    JSONObject object = new JSONObject(utf8Response);

                    // Any status other than "OK" skips the parsing, but the code still reaches the
                    // adapter setup. The user then sees an empty list, scrolled to whatever
                    // Global.latestPosition held before.
                    if(object.getString("status").equals("OK")){


                        JSONArray array = object.getJSONArray("palpites");
                        Game game;

                        // Each entry needs the team names, the logos, date_time, id and status. If
                        // any of these is missing, a JSONException is thrown and the whole
                        // response is abandoned.
                        for(int i=0; i<array.length(); i++){

                            game = new Game();
                            game.setTeam1(array.getJSONObject(i).getString("home_team_name"));
                            game.setTeam2(array.getJSONObject(i).getString("away_team_name"));
                            game.setTeam1_image(array.getJSONObject(i).getString("home_team_logo"));
                            game.setTeam2_image(array.getJSONObject(i).getString("away_team_logo"));
                            game.setHora(array.getJSONObject(i).getString("date_time"));
                            game.setId(array.getJSONObject(i).getInt("id"));
                            game.setStatus(array.getJSONObject(i).getString("status"));

                            // Scores and guesses are optional keys; when one is absent its setter
                            // isn't called, so the Game keeps its default value.
                            if(array.getJSONObject(i).has("away_score")){
                                game.setAway_score(array.getJSONObject(i).getInt("away_score"));
                            }
                            if(array.getJSONObject(i).has("home_score")){
                                game.setHome_score(array.getJSONObject(i).getInt("home_score"));
                            }

                            if(array.getJSONObject(i).has("palpite_home")){
                                game.setHome_palpite(array.getJSONObject(i).getInt("palpite_home"));
                            }
                            if(array.getJSONObject(i).has("palpite_away")){
                                game.setAway_palpite(array.getJSONObject(i).getInt("palpite_away"));
                            }

                            // The guess score is set only when the entry has both checked and
                            // score.
                            if(array.getJSONObject(i).has("checked") && array.getJSONObject(i).has("score")){
                                if(array.getJSONObject(i).has("checked")){

                                    game.setScore(array.getJSONObject(i).getInt("score"));
                                }
                            }



                            gamesArray.add(game);
                        }

                        // Required whenever the status is OK. This scroll runs before the new
                        // adapter is attached, which is why the scroll is repeated below.
                        Global.latestPosition = object.getInt("latestPosition");
                        mRecyclerViewGroups.scrollToPosition(object.getInt("latestPosition"));
                    }

                    Log.d("ARRAY COUNT:",gamesArray.size()+"");



                    // A fresh adapter is built for each response instead of notifying the old one.
                    mAdapterGroups = new PalpiteAdapter(VisualizarPalpitesActivity.this, gamesArray );
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);
                    // Repeated once the adapter is set, so the view opens at latestPosition.
                    mRecyclerViewGroups.scrollToPosition(Global.latestPosition);

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // Malformed JSON or any missing required key ends up here. The list is not
                    // shown; the bar is hidden and the error shown.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(VisualizarPalpitesActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or HTTP failure hides the progress bar and shows this toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(VisualizarPalpitesActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request sends the stored user JSON in a "User" header.
                HashMap<String, String> params = new HashMap<>();
                params.put("User", Global.jsonUser);
                return params;
            }
        };

        // Queued asynchronously; Volley delivers both listeners on the main thread, so they can
        // touch the views directly.
        requestQueue.add(request);

    }

}
