/*
 * Loads the selected group's games, with actual and predicted scores, from the server and lists
 * them in a RecyclerView, with an optional round filter. onCreate builds the views. For any league
 * other than 648 it hides the round spinner and fetches at once; for league 648 the spinner
 * listener chooses between a full fetch and a round filter. getPalpites fills gamesArray from a
 * Volley GET, filterGames copies the matching games into filteredGamesArray, and applyFilter shows
 * them. Global holds the state shared with other screens: the filter flag and round, the edited
 * currentGame and latestPosition, which onResume and gameChanged use to refresh the list.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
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

public class PalpitesActivity extends AppCompatActivity {
    private RecyclerView mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;

    /**
     * gamesArray holds every game from the last fetch. filteredGamesArray is rebuilt from it by
     * filterGames, so it is only as current as the last fetch.
     */
    ArrayList<Game> gamesArray=new ArrayList<Game>();
    ArrayList<Game> filteredGamesArray = new ArrayList<>();
    private ProgressBar progressBar;
    private AdView mAdView;
    Spinner spinner;
    private Button filterLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palpites);
        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.palpites_list);
        mRecyclerViewGroups.setHasFixedSize(true);
        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);
        progressBar = (ProgressBar) findViewById(R.id.progressBar5);

        mAdView = (AdView) findViewById(R.id.adView_palpites);
        spinner = (Spinner) findViewById(R.id.filtro_rodada);
        filterLabel = (Button) findViewById(R.id.filtrarBtn);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Global.selectedGroup.getName() + " - Palpites");
        ArrayList<String> optionsList = new ArrayList<>();
        optionsList.add("Todos as Rodadas");
        // Spinner position equals the round number: position 0 is "all rounds" and positions 1 to
        // 38 are rounds 1 to 38. So position 5 becomes the string "5" that filterGames compares
        // with.
        for (int i =  1; i < 39; i ++) {
            optionsList.add("Rodada " + i);
        }
        String[] roundOptions = new String[optionsList.size()];
        roundOptions = optionsList.toArray(roundOptions);
        // Only league 648 keeps the round filter. Any other league hides the spinner and its
        // button and loads the full list right away.
        if (Global.selectedGroup.getLeagueId() != 648) {
            spinner.setVisibility(View.GONE);
            filterLabel.setVisibility(View.GONE);
            getPalpites();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(), android.R.layout.simple_spinner_item, roundOptions);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // Position 0 refetches everything and clears the filter. Any other position only
                // filters the already loaded gamesArray and sends no request, so it finds nothing
                // until a fetch has completed.
                if (pos == 0) {
                    getPalpites();
                    Global.filter.setActive(false);
                } else {
                    Global.filter.setActive(true);
                    Global.filter.setRound("" + pos);
                    filterGames("" + pos);
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });


    }
    /**
     * The round is matched with exact string equality, so "5" matches a game whose round is "5"
     * but not "05". Clearing first keeps repeated selections from stacking up matches.
     */
    public void filterGames (String rodada) {
        filteredGamesArray.clear();
        for (int i = 0; i < gamesArray.size(); i++) {
            if (gamesArray.get(i).getRound().equals(rodada)) {
                this.filteredGamesArray.add(gamesArray.get(i));
                Log.d("INSERTING", i + " num");
            }
        }

        applyFilter();
    }
    /**
     * A new adapter is built each time instead of notifying the old one, so the list always
     * reflects filteredGamesArray as it stands.
     */
    public void applyFilter(){
        mAdapterGroups = new PalpiteAdapter(PalpitesActivity.this, this.filteredGamesArray);
        mRecyclerViewGroups.setAdapter(mAdapterGroups);
    }
    @Override
    public void onPause(){
        super.onPause();

    }
    @Override
    protected void onResume(){
        super.onResume();
        // Global.filter outlives this activity, so returning here re-applies the same round.
        // Otherwise gameChanged patches the edited game into the full list.
        if (Global.filter.getActive()) {
            filterGames(Global.filter.getRound());
        } else {
            gameChanged();
        }

    }
    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }
    public void gameChanged(){
        // Acts only when a game was edited and its home prediction is above -1. The game is
        // matched by id. Each match copies both predictions, rebuilds the full-list adapter and
        // scrolls back to Global.latestPosition. An empty gamesArray does nothing.
        if(Global.currentGame != null && Global.currentGame.getHome_palpite() > -1){
            for (int i = 0; i < gamesArray.size(); i++){
                if(gamesArray.get(i).getId() == Global.currentGame.getId()){
                    gamesArray.get(i).setHome_palpite(Global.currentGame.getHome_palpite());
                    gamesArray.get(i).setAway_palpite(Global.currentGame.getAway_palpite());
                    mAdapterGroups = new PalpiteAdapter(PalpitesActivity.this, gamesArray);
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);
                    mRecyclerViewGroups.scrollToPosition(Global.latestPosition);

                }
            }
        }
    }
    public void getPalpites(){
        progressBar.setVisibility(View.VISIBLE);
        // Cleared before the request so old games are not mixed with the new response.
        gamesArray.clear();
        RequestQueue queue = Global.getRequestQueue(this);
        // With group id 12 and league 648, this gives host + "/palpite/12?league_id=648".
        String url = Global.host + "/palpite/" + Global.selectedGroup.getId() + "?league_id=" + Global.selectedGroup.getLeagueId();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // When the response declares no charset, Volley's StringRequest decodes it as
                    // ISO-8859-1. Turning it back into the same bytes and decoding them as UTF-8
                    // restores accented text such as team names.
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    String finalString = new String(bytes, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", finalString);
                    JSONObject responseObj = new JSONObject(finalString);
                    if (responseObj.getString("status").equals("OK")) {
                        JSONArray palpites = responseObj.getJSONArray("palpites");
                        for (int i = 0; i < palpites.length(); i++) {
                            Game cGame = new Game();
                            cGame.setTeam1(palpites.getJSONObject(i).getString("home_team_name"));
                            cGame.setTeam2(palpites.getJSONObject(i).getString("away_team_name"));
                            cGame.setTeam1_image(palpites.getJSONObject(i).getString("home_team_logo"));
                            cGame.setTeam2_image(palpites.getJSONObject(i).getString("away_team_logo"));
                            cGame.setHora(palpites.getJSONObject(i).getString("date_time"));
                            cGame.setId(palpites.getJSONObject(i).getInt("id"));
                            cGame.setRound(palpites.getJSONObject(i).getString("round"));
                            cGame.setStatus(palpites.getJSONObject(i).getString("status"));
                            // Scores and predictions are set only when their keys exist; otherwise
                            // the Game keeps its defaults. A key that holds something getInt can't
                            // read as a number throws JSONException, which the catch below
                            // handles.
                            if (palpites.getJSONObject(i).has("away_score")) {
                                cGame.setAway_score(palpites.getJSONObject(i).getInt("away_score"));
                            }
                            if (palpites.getJSONObject(i).has("home_score")) {
                                cGame.setHome_score(palpites.getJSONObject(i).getInt("home_score"));
                            }
                            if (palpites.getJSONObject(i).has("palpite_home")) {
                                cGame.setHome_palpite(palpites.getJSONObject(i).getInt("palpite_home"));
                            }
                            if (palpites.getJSONObject(i).has("palpite_away")) {
                                cGame.setAway_palpite(palpites.getJSONObject(i).getInt("palpite_away"));
                            }
                            // The score is taken only when both "checked" and "score" are present.
                            if(palpites.getJSONObject(i).has("checked") && palpites.getJSONObject(i).has("score")){
                                cGame.setScore(palpites.getJSONObject(i).getInt("score"));
                            }
                            gamesArray.add(cGame);
                        }

                        // Stored in Global so gameChanged can scroll back to the same row after an
                        // edit. A response without this key throws JSONException, and then the
                        // list is not shown.
                        Global.latestPosition = responseObj.getInt("latestPosition");
                        mRecyclerViewGroups.scrollToPosition(responseObj.getInt("latestPosition"));

                    }
                    // This runs even when status is not "OK", which shows the list as it stands. A
                    // JSONException skips it; the catch hides the bar and shows the error.
                    progressBar.setVisibility(View.GONE);
                    Log.d("ARRAY COUNT:", gamesArray.size() + "");
                    mAdapterGroups = new PalpiteAdapter(PalpitesActivity.this, gamesArray);
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);

                }catch (JSONException e){
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(PalpitesActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                }
            }
                    }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the progress bar and shows a toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PalpitesActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                // Every request carries the stored user JSON in a "User" header.
                map.put("User",Global.jsonUser);

                return map;
            }
        };
        // The request runs asynchronously. Volley delivers both listeners on the main thread, so
        // they can update views directly.
        queue.add(stringRequest);
    }
}
