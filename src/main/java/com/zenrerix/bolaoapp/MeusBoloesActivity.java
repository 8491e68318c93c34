/*
 * Lists the groups returned by the server's /groups endpoint and hands an interstitial ad to the
 * list adapter. onCreate sets up the RecyclerView and action bar, starts loading the ad, then
 * calls getGroups. getGroups clears groupsList, shows the progress bar and queues a GET carrying
 * the User header on the shared Volley queue. The response handler repairs the text encoding,
 * builds Group objects and installs a GroupsAdapter. onResume switches Global.filter off each time
 * the screen returns.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.google.android.gms.ads.InterstitialAd;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeusBoloesActivity extends AppCompatActivity {

    // RecyclerView Utils
    private RecyclerView mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;

    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;

    /**
     * Reused across getGroups calls, and the adapter receives this same list.
     */
    public ArrayList<Group> groupsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meus_boloes);

        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.meus_boloes_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar4);


        mRecyclerViewGroups.setHasFixedSize(true);

        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Meus Bolões");


        // AdMob Inicialize
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad loads asynchronously, so the adapter gets the InterstitialAd object whether or
        // not loading has finished.
        mInterstitialAd.loadAd(adRequest);

        getGroups();
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every return to this screen, including the first start after onCreate.
        Global.filter.setActive(false);
    }

    public void getGroups() {
        progressBar.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from appending duplicate groups.
        groupsList.clear();

        // Every call shares the app's one request queue.
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/groups";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // When no charset is declared, Volley decodes the body as ISO-8859-1,
                            // which maps each byte to one char. Turning those chars back into the
                            // same bytes and decoding them as UTF-8 restores accented text; for
                            // example the two bytes of "õ" become one char again.
                            byte[] byteArray = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8Response = new String(byteArray, StandardCharsets.UTF_8);

                            JSONObject mainObject = new JSONObject(utf8Response);

                            String status = mainObject.getString("status");
                            // The bar is hidden before the groups are parsed, so it also
                            // disappears for a non-OK status. A JSONException from
                            // getString("status") leaves it showing.
                            progressBar.setVisibility(View.GONE);

                            if (status.equals("OK")) {
                                JSONArray groupsArray = mainObject.getJSONArray("groups");
                                for (int i = 0; i < groupsArray.length(); i++) {

                                    Group temp_group = new Group(
                                            groupsArray.getJSONObject(i).getString("id"),
                                            groupsArray.getJSONObject(i).getString("name"),
                                            groupsArray.getJSONObject(i).getString("id_owner")
                                    );

                                    // Any password other than "publico" marks the group "YES", and
                                    // "publico" is stored as the value itself.
                                    if (!groupsArray.getJSONObject(i).getString("password").equals("publico")) {
                                        temp_group.setIsPublic("YES");
                                    } else {
                                        temp_group.setIsPublic("publico");
                                    }

                                    temp_group.setImage(groupsArray.getJSONObject(i).getString("group_image"));
                                    temp_group.setCampeonato(groupsArray.getJSONObject(i).getString("campeonato"));
                                    // getInt also accepts a numeric string. A missing key or a
                                    // non-numeric value throws, and the whole list is dropped
                                    // before the adapter is set.
                                    temp_group.setLeagueId(groupsArray.getJSONObject(i).getInt("league_id"));

                                    groupsList.add(temp_group);
                                }

                                // Global.needReload is reset only when the status is "OK".
                                Global.needReload = false;

                                // On each OK response the adapter is replaced rather than
                                // notified, and the new one wraps the same groupsList.
                                mAdapterGroups = new GroupsAdapter(MeusBoloesActivity.this, groupsList, false, mInterstitialAd);
                                mRecyclerViewGroups.setAdapter(mAdapterGroups);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MeusBoloesActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it sends the request, so Global.jsonUser is read at send
            // time, after any delay below.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User", Global.jsonUser);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        if (Global.globalShow == 0) {
            // When Global.globalShow is 0, the request is queued 2500 ms later through a
            // main-thread Handler; otherwise it goes out at once. The anonymous Runnable can
            // capture queue and stringRequest because neither is reassigned.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queue.add(stringRequest);
                }
            }, 2500);
        } else {
            queue.add(stringRequest);
        }

	}
}
