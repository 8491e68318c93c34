/*
 * Shows the user's bets for one round of games at a time in a scrolling list, with previous and
 * next buttons that step through Global.groups. Each load builds rows from the locally held games
 * for the current round, then fetches the user's saved bets for that round with Volley and copies
 * their goals onto the rows with the same game id before showing them. The games list is fetched
 * only while the local copy is empty, and its arrival starts a load. The round index, the encoded
 * id and the bet lists are fields shared by the click handlers and the response callbacks, so
 * onCreateView must run before any load.
 */
package com.zenrerix.bolaoapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PalpitesFragment extends Fragment {

    /**
     * Root view kept so the request callbacks can reach a Context after onCreateView returns.
     */
    View rv;
    ProgressBar progressBar;
    /**
     * Bets parsed from server responses. Each response appends to this list and nothing here
     * clears it, so the merge step also sees bets from earlier responses.
     */
    ArrayList<Palpite> palpitesArray = new ArrayList<Palpite>();
    /**
     * Rows handed to the adapter. Each load replaces them with rows built from the local games for
     * the current round.
     */
    ArrayList<Palpite> palpitesFromGames = new ArrayList<Palpite>();
    /**
     * Games parsed by getGames. The list object itself becomes Global.games.games.
     */
    ArrayList<Game> groupArray = new ArrayList<Game>();
    private RecyclerView mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;
    /**
     * Used only by getGroupPalpite. It is kept as a field so the finally block there can
     * disconnect it.
     */
    HttpURLConnection connection;
    BufferedReader reader;
    Button button_import;
    /**
     * Index into Global.groups. The buttons keep it between 0 and Global.maxGroup.
     */
    private int group = Global.startingGroup;
    /**
     * Selected group id, URL-encoded, used as the last path segment of the bets URL. It stays null
     * if encoding throws.
     */
    String id_encoded = null;
    AdView mAdView;
    TextView grupoLabel;
       ImageButton next_btn,prev_btn;

    /**
     * Builds the view and wires up navigation. The first bet load is triggered by
     * setUserVisibleHint, by a focus reload or by the arrival of the games, not by this method.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_palpites, container, false);

        rv = rootView;

        //inicializando variaveis
        Funcs funcs = new Funcs(rootView.getContext());
        funcs.loadOptions();

        //recyclerView de palpites por grupo
        mRecyclerViewGroups = (RecyclerView) rootView.findViewById(R.id.palpites_view);
        progressBar =  (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changing the adapter does not force a relayout of the parent.
        mRecyclerViewGroups.setHasFixedSize(true);
        mLayoutManagerGroups = new LinearLayoutManager(getActivity());
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);
        // Shown until a bets response or a request error hides it.
        progressBar.setVisibility(View.VISIBLE);

        mAdView = (AdView) rootView.findViewById(R.id.adView5);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The games list is fetched only while the local copy is empty; once filled it is reused
        // for every group. Its arrival rebuilds the bets, which may have been built without it.
        if(Global.games.games.size() == 0){
        getGames();
        }

        // Scrolling down (dy greater than 0) hides the host activity's toolbar, and zero or upward
        // scrolling shows it again. The cast requires the host to be a SelectedGroupActivity, or
        // it throws ClassCastException.
        mRecyclerViewGroups.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0){
                    Log.d("DISTANCE", dy+"");
                    View toolbar = ((SelectedGroupActivity) getActivity()).findViewById(R.id.toolbar);
                    toolbar.setVisibility(View.INVISIBLE);
                }else{
                    Log.d("DISTANCE", dy+"");
                    View toolbar = ((SelectedGroupActivity) getActivity()).findViewById(R.id.toolbar);
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
        });


       button_import = (Button) rootView.findViewById(R.id.button_import);
        button_import.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Assigns the same User object, not a copy, so the setScore call also changes the
                // score held by Global.user.
                Global.otherParticipant = Global.user;
                Global.otherParticipant.setScore(Global.currentScore);
                Intent intent = new Intent(rootView.getContext(), VisualizarPalpitesActivity.class);
                rootView.getContext().startActivity(intent);
            }
        });


        // Reload the bets when the window regains focus and a reload was requested.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(
                new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        // The flag is cleared after the load, so each request set elsewhere causes
                        // only one reload.
                        if(hasFocus && Global.loadPalpites){
                            getPalpitesFromGroup();
                            Global.loadPalpites = false;
                        }
                    }
                }
        );



        // id_encoded
        try {
            // Encoding keeps an id that contains reserved characters inside one path segment. For
            // example, a space becomes "+".
            id_encoded = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Botão próximo grupo
        next_btn =(ImageButton)rootView.findViewById(R.id.next_btn);
        prev_btn =(ImageButton)rootView.findViewById(R.id.prev_btn);
        grupoLabel = (TextView)rootView.findViewById(R.id.grupo_label);

        next_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At the last released round, a toast is shown instead of a load.
                if(group < Global.maxGroup){
                progressBar.setVisibility(View.VISIBLE);
                group += 1;
                getPalpitesFromGroup();
                }else{
                Toast.makeText(rootView.getContext(), "Próximas rodadas a serem liberadas.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Botão grupo anterior
        prev_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops at index 0 without any message.
                if(group > 0){
                progressBar.setVisibility(View.VISIBLE);            
                group -= 1;
                getPalpitesFromGroup();
                }
            }
        });


        return rootView;
    }

    //check if fragment is visible in the screen
    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and is neither detached nor being removed.
        return isAdded() && !isDetached() && !isRemoving();
    }

    //check if fragment is visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added and its view is attached and shown, so
        // a hint that arrives before onCreateView does not touch the unset views. The load runs
        // whether the hint turns visibility on or off.
        if (isVisible()) {
            getPalpitesFromGroup();

            if (!isVisibleToUser) {
                Log.d("MyFragment", "Not visible anymore.  Stopping audio.");
            }
        }
    }

    public void  getPalpitesFromGroup(){
        //pegando a lista de jogos do grupo a partir do banco local
        palpitesFromGames = Global.games.createPalpitesFromGames(Global.groups[group]);
        // For a round named "A", the URL is host/palpite/A/ followed by the encoded id. The
        // request finishes later, while the label below is set at once.
        groupPalpite(Global.host+"/palpite/"+Global.groups[group]+"/"+id_encoded);
        // Each check below that matches replaces this default label with the name of a knockout
        // round.
        String label = "Grupo "+Global.groups[group];
        //Oitavas, quartas, semi e final
        if(Global.groups[group] == "8"){
            label = "Oitavas de final";
        }
        if(Global.groups[group] == "4"){
            label = "Quartas de final";
        }
        if(Global.groups[group] == "2"){
            label = "Semi-final";
        }
        if(Global.groups[group] == "1"){
            label = "Final";
        }
        // Stored globally as well as shown in this fragment's label.
        Global.currentGroupName = label;
        grupoLabel.setText(label);
    }

    /**
     * Sends a GET for one round's bets, carrying the User header. On status "OK" it parses the
     * bets, merges them into palpitesFromGames and installs a new adapter. Any other status only
     * shows a toast and leaves the list as it was.
     */
    public void groupPalpite(String url){

        // Every call shares the app's one request queue.
        RequestQueue Queue = Global.getRequestQueue(rv.getContext());
        // The two listeners below are the success and error callbacks. The anonymous subclass
        // after them adds the header.
        StringRequest StringReq = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String responseString;

                        try {
                            // Volley's StringRequest decodes the body with the charset named in
                            // Content-Type and falls back to ISO-8859-1 if none is named. Turning
                            // the text back into ISO-8859-1 bytes and decoding them as UTF-8
                            // restores UTF-8 text. For example, "ã" arrives as "Ã£" and becomes
                            // "ã" again.
                            byte ptext[] = response.getBytes(StandardCharsets.ISO_8859_1);
                            responseString = new String(ptext, StandardCharsets.UTF_8);

                            Log.d("RESPONSE: ", responseString);

                            JSONObject reader = new JSONObject(responseString);
                            final String status = reader.getString("status");
                            Log.d("OLHA AQUI", status);
                            if (status.equals("OK")) {

                                JSONArray palpitesGroup = reader.getJSONArray("bets");


                                // A bet missing any of fifa_id, goals1, goals2, goalsEnd1,
                                // goalsEnd2, team1, team2, image1 or image2 throws JSONException.
                                // That abandons the whole response with the progress bar still
                                // shown.
                                for (int i = 0; i < palpitesGroup.length(); i++) {
                                    //criar array palpites
                                    Palpite palpite = new Palpite(Global.user.getEmail(), palpitesGroup.getJSONObject(i).getString("fifa_id"),Global.groups[group]);
                                    palpite.setGoals1(palpitesGroup.getJSONObject(i).getInt("goals1"));
                                    palpite.setGoals2(palpitesGroup.getJSONObject(i).getInt("goals2"));
                                    palpite.setGoalsEnd1(palpitesGroup.getJSONObject(i).getInt("goalsEnd1"));
                                    palpite.setGoalsEnd2(palpitesGroup.getJSONObject(i).getInt("goalsEnd2"));
                                    palpite.setTeam1(palpitesGroup.getJSONObject(i).getString("team1"));
                                    palpite.setTeam2(palpitesGroup.getJSONObject(i).getString("team2"));
                                    palpite.setImage1(palpitesGroup.getJSONObject(i).getString("image1"));
                                    palpite.setImage2(palpitesGroup.getJSONObject(i).getString("image2"));

                                    palpitesArray.add(palpite);
                                }

                                // For each row, this scans every fetched bet. Each bet with an
                                // equal game id copies its four goal values onto the row, so the
                                // last match in the list wins. For example, rows for games 10 and
                                // 11 with one fetched bet for 11 at 2x1 give row 11 goals 2 and 1,
                                // while row 10 keeps the values it was built with.
                                for(int i = 0; i < palpitesFromGames.size(); i++) {
                                    for (int k = 0; k < palpitesArray.size(); k++) {
                                        if (palpitesFromGames.get(i).getId_game().equals(palpitesArray.get(k).getId_game())) {
                                            Log.d("*******","PASSANDO AQUI - ID"+palpitesFromGames.get(i).getId());
                                            palpitesFromGames.get(i).setGoals1(palpitesArray.get(k).getGoals1());
                                            palpitesFromGames.get(i).setGoals2(palpitesArray.get(k).getGoals2());
                                            palpitesFromGames.get(i).setGoalsEnd1(palpitesArray.get(k).getGoalsEnd1());
                                            palpitesFromGames.get(i).setGoalsEnd2(palpitesArray.get(k).getGoalsEnd2());
                                        }
                                    }
                                }

                                for(int i = 0; i < palpitesFromGames.size(); i++){
                                    Log.d("JOGO: ",palpitesFromGames.get(i).getId_game()+ " -> "+ palpitesFromGames.get(i).getTeam1()+" X "+palpitesFromGames.get(i).getTeam2()+" : "+palpitesFromGames.get(i).getGoals1()+"x"+palpitesFromGames.get(i).getGoals2());
                                }

                                // A new adapter replaces the whole list on each successful
                                // response.
                                mAdapterGroups = new PalpiteOtherAdapter(getActivity(), palpitesFromGames);
                                mRecyclerViewGroups.setAdapter(mAdapterGroups);
                                progressBar.setVisibility(View.GONE);
                            }else{

                                // A non-"OK" status is reported as a network error and leaves the
                                // progress bar as it was.
                                Toast.makeText(rv.getContext(), "Network Error", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //display error message
                        Toast.makeText(rv.getContext(), "Network Error", Toast.LENGTH_LONG).show();
                        // On a failed request the progress bar is hidden and the previous list
                        // stays.
                        progressBar.setVisibility(View.GONE);

                    }
                }
        ) {
            // Sends the serialized user from Global.jsonUser in a "User" header. This is the only
            // header the request adds.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("User",Global.jsonUser);
                return params;
            }
        };
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so they may touch views.
        Queue.add(StringReq);
    }

    /**
     * Fetches every game from host/games with no extra headers. On status "OK" it stores them as
     * the global games list and reloads the current round's bets.
     */
    public void getGames(){

        RequestQueue Queue = Global.getRequestQueue(rv.getContext());
        String url = Global.host+"/games";
        StringRequest StringReq = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String responseString;

                        try {
                            byte ptext[] = response.getBytes(StandardCharsets.ISO_8859_1);
                            responseString = new String(ptext, StandardCharsets.UTF_8);

                            Log.d("RESPONSE: ", responseString);

                            JSONObject reader = new JSONObject(responseString);
                            final String status = reader.getString("status");

                            if (status.equals("OK")) {

                                JSONArray gamesReceived = reader.getJSONArray("games");

                                // Each game must have all eight fields read below. A missing field
                                // throws JSONException, which skips the games not yet read and the
                                // reload.
                                for (int i = 0; i < gamesReceived.length(); i++) {
                                    //criar array jogos
                                    Game newGame = new Game(
                                            gamesReceived.getJSONObject(i).getString("team1"),
                                            gamesReceived.getJSONObject(i).getString("team2")
                                    );

                                    // fifa_id is read here as an int, while the bets response
                                    // reads it as a string.
                                    newGame.setFifa_id(gamesReceived.getJSONObject(i).getInt("fifa_id"));
                                    newGame.setTeam1_image(gamesReceived.getJSONObject(i).getString("image1"));
                                    newGame.setTeam2_image(gamesReceived.getJSONObject(i).getString("image2"));
                                    newGame.setGame_date(gamesReceived.getJSONObject(i).getString("game_date"));
                                    newGame.setGroup_game(gamesReceived.getJSONObject(i).getString("group_game"));
                                    newGame.setGame_stadium(gamesReceived.getJSONObject(i).getString("game_stadium"));
                                    newGame.setHora(gamesReceived.getJSONObject(i).getString("horario"));

                                    groupArray.add(newGame);
                                }
                                // The later size check in onCreateView sees this list, so games
                                // are not fetched again while it holds any items.
                                Global.games.games = groupArray;
                                // Rebuilds the rows, since a load that ran before this response
                                // had no games to build them from.
                                getPalpitesFromGroup();
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //display error message
                        Toast.makeText(rv.getContext(), "Não foi possível carregar os jogos. Tente novamente.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
        };
        Queue.add(StringReq);
    }

    /**
     * Fetches one round's bets with HttpURLConnection. The body is read in doInBackground, and
     * then parsed and merged in onPostExecute on the main thread. This path copies only goals1 and
     * goals2, and it does not set an adapter.
     */
    public class getGroupPalpite extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] must be the full bets URL, built the same way as in
                // getPalpitesFromGroup.
                URL url = new URL(params[0]);
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // Sends the same User header as the Volley request.
                    connection.setRequestProperty("User",Global.jsonUser);
                    connection.connect();


                    InputStream stream = connection.getInputStream();


                    reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    // Lines are joined without separators, which leaves JSON content intact.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    // The finally block still runs after this return, so the connection is closed
                    // before the result is delivered.
                    return buffer.toString();


                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                // connection and reader are released in finally
            } finally {

                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }


                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            // Reached when an exception is caught, and then onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Parses the body read in doInBackground, on the main thread.
                JSONObject reader = new JSONObject(result);
                final String status = reader.getString("status");

                if (status.equals("OK")) {

                    JSONArray palpitesGroup = reader.getJSONArray("bets");


                    for (int i = 0; i < palpitesGroup.length(); i++) {
                        //criar array palpites
                        Palpite palpite = new Palpite(Global.user.getEmail(), palpitesGroup.getJSONObject(i).getString("fifa_id"),Global.groups[group]);
                        palpite.setGoals1(palpitesGroup.getJSONObject(i).getInt("goals1"));
                        palpite.setGoals2(palpitesGroup.getJSONObject(i).getInt("goals2"));
                        palpite.setTeam1(palpitesGroup.getJSONObject(i).getString("team1"));
                        palpite.setTeam2(palpitesGroup.getJSONObject(i).getString("team2"));
                        palpite.setImage1(palpitesGroup.getJSONObject(i).getString("image1"));
                        palpite.setImage2(palpitesGroup.getJSONObject(i).getString("image2"));


                        //preencher array geral

                        palpitesArray.add(palpite);
                    }



                    // Same game-id merge as in groupPalpite, but only the two goal values are
                    // copied, and the last matching bet wins.
                    for(int i = 0; i < palpitesFromGames.size(); i++) {
                        for (int k = 0; k < palpitesArray.size(); k++) {
                            if (palpitesFromGames.get(i).getId_game().equals(palpitesArray.get(k).getId_game())) {
                                Log.d("*******","PASSANDO AQUI - ID"+palpitesFromGames.get(i).getId());
                                palpitesFromGames.get(i).setGoals1(palpitesArray.get(k).getGoals1());
                                palpitesFromGames.get(i).setGoals2(palpitesArray.get(k).getGoals2());
                            }
                        }

                    }

                    for(int i = 0; i < palpitesFromGames.size(); i++){
                        Log.d("JOGO: ",palpitesFromGames.get(i).getId_game()+ " -> "+ palpitesFromGames.get(i).getTeam1()+" X "+palpitesFromGames.get(i).getTeam2()+" : "+palpitesFromGames.get(i).getGoals1()+"x"+palpitesFromGames.get(i).getGoals2());
                    }

                    // Hidden here on "OK" and in the catch below, but not for other statuses.
                    progressBar.setVisibility(View.GONE);

                }



            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
