/*
 * Shows the ranking of Global.selectedGroup. onCreateView starts checkOptions, which fills the
 * last-update label, and getRanking, which picks between the Group cached in Global.groupList and
 * a fresh /groupInfo fetch. On the cache path getRanking first asks /options, may start getGames,
 * and calls groups only if the cached copy is older than the server's atualizar_ranking. groups
 * parses the participants in server order, works out the current user's 1-based place, updates
 * Global.selectedGroup, stores it through addToGroups and binds a RankingAdapter. All requests
 * share Global's queue, and their callbacks update this fragment's views on the main thread.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingFragment extends Fragment {
    BufferedReader reader;
    HttpURLConnection connection;
    View rv;
    TextView titleRanking;
    ProgressBar progressBar;

    TextView ultima_atualizacao;
    private RecyclerView mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;
    /**
     * 1-based place of the current user. It is a field, so if the user is missing from a response
     * it keeps the earlier value, which starts at 0.
     */
    int yourPosition;
    /**
     * After getGames this same list object is also held by Global.games.games, so clearing it
     * affects both.
     */
    ArrayList<Game> groupArray = new ArrayList<>();
    /**
     * Replaced by findCachedGroup in getRanking and may then be null, which sends getRanking down
     * the network path.
     */
    Group group = new Group();
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        rv = view;
        Funcs f = new Funcs(view.getContext());
        f.loadOptions();
        titleRanking = (TextView) view.findViewById(R.id.title_ranking);
        progressBar = (ProgressBar) view.findViewById(R.id.progessbar);
        ultima_atualizacao = (TextView) view.findViewById(R.id.ultima_atualizacao);

        mRecyclerViewGroups = (RecyclerView)view.findViewById(R.id.score_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout.
        mRecyclerViewGroups.setHasFixedSize(true);
        mLayoutManagerGroups = new LinearLayoutManager(getActivity());
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);

        // The bar is hidden when a ranking is bound or a request fails, so it stays visible only
        // after an unparsable response.
        progressBar.setVisibility(View.VISIBLE);
        // checkOptions and getRanking run independently; on the cache path /options is requested
        // twice, and the responses may come back in any order.
        checkOptions();
        mAdView = view.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        getRanking();
        // Any scroll with dy > 0 hides the host's toolbar, and dy of 0 or less shows it. The cast
        // assumes the host activity is SelectedGroupActivity.
        mRecyclerViewGroups.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("DISTANCE", dy + "");
                if(dy > 0) {
                    ((SelectedGroupActivity)getActivity()).findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
                } else {
                    ((SelectedGroupActivity)getActivity()).findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                }

            }
        });
        return view;
    }

    /**
     * Linear scan by id that returns the first match or null. The ids stay unique because
     * addToGroups replaces matching entries instead of adding duplicates.
     */
    public Group findCachedGroup() {
        for (int i = 0; i < Global.groupList.size(); i++) {
            Log.d("COMPARE ", Global.groupList.get(i).getId() + " - " + Global.selectedGroup.getId());
            if (Global.groupList.get(i).getId().equals(Global.selectedGroup.getId())) {
                return Global.groupList.get(i);
            }
        }
        Log.d("BUSCAISSO: ", "return null");

        return null;
    }

    public void getRanking() {
        group = findCachedGroup();
        if (group == null) {
            String id_group = "";
            try {
                // The id is URL-encoded for the query string; if encoding throws, no request is
                // made.
                id_group = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");

                String url = Global.host + "/groupInfo?id_group=" + id_group;
                groups(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Cache path: the server's options decide whether the stored Group can still be shown.
            RequestQueue requestQueue = Global.getRequestQueue(rv.getContext());
            String url = Global.host + "/options";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                        String respUTF8 = new String(bytes, StandardCharsets.UTF_8);
                        Log.d("RESPONSE: ", respUTF8);

                        JSONObject obj = new JSONObject(respUTF8);
                        String status = obj.getString("status");

                        // On a status other than OK, nothing is bound and the progress bar stays
                        // visible.
                        if (status.equals("OK")) {
                            JSONObject options = obj.getJSONObject("options");

                            int max_groups = options.getInt("max_groups");
                            // getGames runs only for this max_groups value and is independent of
                            // the ranking decision below.
                            if (max_groups == 7) {
                                getGames();
                            }
                            // Cached ranking is older than the server's last ranking update
                            if (group.getLastUpdate() < options.getInt("atualizar_ranking")) {
                                String id_group = "";
                                try {
                                    id_group = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");

                                    String url = Global.host + "/groupInfo?id_group=" + id_group;
                                    // groups() refreshes the cache entry and its lastUpdate
                                    // only when the response arrives.
                                    groups(url);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            } else{
                                Log.d("Sending Group: ", group.toString());

                                // Cache path: the header, the score and the participant count come
                                // from the stored Group, and no network request is made for the
                                // ranking.
                                yourPosition = group.getYour_position();
                                titleRanking.setText("Você está em " + yourPosition + "º lugar.\n" + group.getYour_score() + " pontos.");
                                Global.currentScore = group.getYour_score();
                                Global.selectedGroup.setNumberParticipants(group.getNumberParticipants());
                                mAdapterGroups = new RankingAdapter(getActivity(), group, Global.liveAds);
                                mRecyclerViewGroups.setAdapter(mAdapterGroups);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(rv.getContext(), "Network Error", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }) {


            };
            requestQueue.add(stringRequest);

        }
    }

    public void groups(String url) {



        // Used both by getRanking's first-load path and by its stale-cache path, and the response
        // handling is the same for both.
        RequestQueue requestQueue = Global.getRequestQueue(rv.getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                            String respUTF8 = new String(bytes, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", respUTF8);
                            JSONObject obj = new JSONObject(respUTF8);
                            // n_participants comes from groupInfo, not from the length of the
                            // participants array, so the two can differ.
                            JSONObject groupInfo = obj.getJSONObject("groupInfo");
                            int n_participants = groupInfo.getInt("n_participants");
                            Global.selectedGroup.setNumberParticipants(n_participants);

                            JSONArray participants = obj.getJSONArray("participants");
                            ArrayList<User> usersArray = new ArrayList<User>();
                            // -1 marks "user not found", so the group's stored score is
                            // overwritten only when the current user appears in the list.
                            int yourScore = -1;
                            for (int i = 0; i < participants.length(); i++) {
                                User a = new User(participants.getJSONObject(i).getString("name"), participants.getJSONObject(i).getString("id_user"), participants.getJSONObject(i).getInt("score"));

                                usersArray.add(a);
                                if (a.getEmail().equals(Global.user.getEmail())) {
                                    // Participants are taken to be in rank order, so index 0
                                    // becomes 1º. The title is written each time a match is found.
                                    yourPosition = i + 1;
                                    titleRanking.setText("Você está em " + yourPosition + "º lugar.\n" + a.getScore() + " pontos.");
                                    Global.currentScore = a.getScore();
                                    yourScore = a.getScore();
                                }

                            }
                            Global.selectedGroup.setYour_position(yourPosition);
                            // g is the same object as Global.selectedGroup, so the setters below
                            // change the selected group directly, and the cache will hold that
                            // object rather than a copy.
                            Group g = Global.selectedGroup;

                            if (yourScore > -1) {
                                g.setYour_score(yourScore);
                            }

                            g.setYour_position(yourPosition);
                            g.setUsers(usersArray);
                            // Seconds since the epoch, truncated to int: the same unit that
                            // getRanking compares against atualizar_ranking.
                            g.setLastUpdate((int) (System.currentTimeMillis() / 1000L));
                            // Replaces the cached entry with the same id or appends a new one, so
                            // the next getRanking finds this data.
                            addToGroups(g);
                            mAdapterGroups = new RankingAdapter(getActivity(), g, Global.liveAds);
                            mRecyclerViewGroups.setAdapter(mAdapterGroups);
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure hides the bar and leaves any previously bound adapter in
                // place.
                Toast.makeText(rv.getContext(), "Network Error", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(stringRequest);

    }

    /**
     * Returns true if g was appended. If an entry with the same id already exists, g takes its
     * place with its lastUpdate refreshed, and false is returned. This keeps ids unique in
     * Global.groupList.
     */
    public boolean addToGroups(Group g) {
        for (int i = 0; i < Global.groupList.size(); i++) {

            if (g.getId().equals(Global.groupList.get(i).getId())) {
                Global.groupList.set(i, g);
                Global.groupList.get(i).setLastUpdate((int) (System.currentTimeMillis() / 1000L));
                return false;
            }
        }
        // New entries are stamped too, so both branches leave lastUpdate at the current time.
        g.setLastUpdate((int) (System.currentTimeMillis() / 1000L));
        Global.groupList.add(g);

        Log.d("Array Log", "Adicionado array");
        return true;
    }




    /**
     * Fetches /games into groupArray and publishes it as Global.games.games. A non-OK status, a
     * JSON error or a network failure leaves Global.games unchanged, with no message to the user.
     */
    public void getGames(){
        RequestQueue requestQueue = Global.getRequestQueue(rv.getContext());
        String url = Global.host + "/games";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    String respUTF8 = new String(bytes, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", respUTF8);

                    JSONObject obj = new JSONObject(respUTF8);
                    String status = obj.getString("status");
                    if (status.equals("OK")) {
                        JSONArray games = obj.getJSONArray("games");
                        // Emptied first, so a second load on this fragment does not append the
                        // games again.
                        groupArray.clear();
                        for (int i = 0; i < games.length(); i++) {
                            // Every field is read with a strict getter, so one game missing a key
                            // aborts the loop before Global.games is assigned, and groupArray
                            // keeps only the games parsed so far.
                            Game a = new Game(games.getJSONObject(i).getString("team1"), games.getJSONObject(i).getString("team2"));
                            a.setFifa_id(games.getJSONObject(i).getInt("fifa_id"));
                            a.setTeam1_image(games.getJSONObject(i).getString("image1"));
                            a.setTeam2_image(games.getJSONObject(i).getString("image2"));
                            a.setGame_date(games.getJSONObject(i).getString("game_date"));
                            a.setGroup_game(games.getJSONObject(i).getString("group_game"));
                            a.setGame_stadium(games.getJSONObject(i).getString("game_stadium"));
                            a.setHora(games.getJSONObject(i).getString("horario"));
                            groupArray.add(a);

                        }
                        // The list is shared rather than copied, so a later getGames call on this
                        // fragment clears and refills what Global.games holds.
                        Global.games.games =  groupArray;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {


        };
        requestQueue.add(stringRequest);

    }

    /**
     * Fills ultima_atualizacao from /options; any failure leaves the label as it was.
     */
    public void checkOptions(){
        RequestQueue requestQueue = Global.getRequestQueue(rv.getContext());
        String url = Global.host + "/options";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    String respUTF8 = new String(bytes, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", respUTF8);

                    JSONObject obj = new JSONObject(respUTF8);
                    String status = obj.getString("status");
                    // options is read before status is checked, so a response without it ends in
                    // the catch whatever its status.
                    JSONObject options = obj.getJSONObject("options");

                    if (status.equals("OK")) {

                        ultima_atualizacao.setText(options.getString("ultima_atualizacao"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }

        }) {


        };
        requestQueue.add(stringRequest);
    }
}
