/*
 * Shows a list of advertisements for the user's current city and location in a RecyclerView.
 * onCreate sets up the list and, only when Global.adsIsEnabled is true, hides the coming-soon
 * layout and calls ads(). ads() sends a Volley GET with a user header and, on an OK status, turns
 * the "ads" array into AdsClass items in adsList and attaches an AdsAdapter over that list. getAds
 * does the same parsing behind an AsyncTask that reads the body with HttpURLConnection, using the
 * activity's connection and reader fields. A server error shows a toast, while a non-OK status or
 * bad JSON attaches no adapter.
 */
package com.zenrerix.bolaoapp;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {

    private RecyclerView.Adapter mAdapterGroups;

    private RecyclerView.LayoutManager mLayoutManagerGroups;

    /**
     * Set and released inside getAds.doInBackground but kept on the activity, so every getAds run
     * shares them.
     */
    HttpURLConnection connection;
    BufferedReader reader;

    /**
     * Backing list handed straight to AdsAdapter; both parsing paths append to it, and nothing
     * here clears it.
     */
    ArrayList<AdsClass> adsList = new ArrayList<>();

    private RecyclerView mRecyclerViewGroups;

    TextView cidade;

    ConstraintLayout coming_soon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        Funcs functionsLib = new Funcs(this);
        functionsLib.loadOptions();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vantagens");

        cidade = (TextView) findViewById(R.id.ads_city);
        coming_soon = (ConstraintLayout) findViewById(R.id.coming_soon_layout);


        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.ads_view);
        mRecyclerViewGroups.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);

        // When ads are disabled nothing is requested and the coming-soon layout stays visible
        // instead of the list.
        if (Global.adsIsEnabled) {
            coming_soon.setVisibility(View.GONE);
            ads();
        }

        cidade.setText("");

    }

    @Override
    public boolean onSupportNavigateUp(){
        //What to do on back clicked
        finish();
        return true;
    }

    public void ads() {

        RequestQueue queue = Global.getRequestQueue(this);
        // Uri.encode percent-escapes both values, so a city "São Paulo" goes out as
        // S%C3%A3o%20Paulo.
        String url = Global.host+"/searchads?cidade="+Uri.encode(Global.currentCity)+"&location="+Uri.encode(Global.currentLocation);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String respStr = null;
                    try {
                        // re-decode the response as UTF-8
                        byte ptext[] = response.getBytes(StandardCharsets.ISO_8859_1);
                        respStr = new String(ptext, StandardCharsets.UTF_8);

                        Log.d("RESPONSE: ", respStr);

                        // A body that is not a JSON object throws JSONException, caught below, so
                        // no list is shown and no message appears.
                        JSONObject obj = new JSONObject(respStr);

                        // check for success status
                        if (obj.getString("status").equals("OK")) {
                            JSONArray adsArray = obj.getJSONArray("ads"); // JSON Array

                            // Each entry must have all five keys; getString throws on a missing
                            // one, which stops the loop, keeps the entries already added to
                            // adsList and skips creating the adapter.
                            for (int i = 0; i < adsArray.length(); i++) {
                                AdsClass ac = new AdsClass();
                                ac.setPubTitle(adsArray.getJSONObject(i).getString("pub_name"));
                                ac.setPubAddress(adsArray.getJSONObject(i).getString("pub_address"));
                                ac.setPubLogo(adsArray.getJSONObject(i).getString("pub_logo"));
                                ac.setAdsImage(adsArray.getJSONObject(i).getString("adImage"));
                                ac.setAdsUrl(adsArray.getJSONObject(i).getString("link"));
                                adsList.add(ac);
                            }

                            // create adapter
                            mAdapterGroups = new AdsAdapter(AdsActivity.this, adsList);
                            // connect adapter to view
                            mRecyclerViewGroups.setAdapter(mAdapterGroups);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP error ends here; the list stays empty and the
                    // coming-soon layout stays hidden.
                    Toast.makeText(AdsActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                }

            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this while building the request, so every ad search carries
                // Global.jsonUser in a User header.
                Map<String,String> params = new HashMap<String,String>();

                params.put("User", Global.jsonUser);

                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Fetches the URL in params[0] off the main thread and returns the body, or null if the URL is
     * malformed or reading fails; onPostExecute then parses it on the main thread the same way
     * ads() does.
     */
    public class getAds extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User", Global.jsonUser);
                    connection.connect();

                    // HttpURLConnection throws IOException here for HTTP error statuses, which
                    // leads to the null result.
                    InputStream stream = connection.getInputStream();

                    reader = new BufferedReader(new InputStreamReader(stream));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    // readLine drops line breaks, so a multi-line body is joined into one line;
                    // JSON parsing does not need them.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    return buffer.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                // an invalid URL yields no result
            } finally {
                // The finally block runs even after the return above, so the connection is dropped
                // and the reader closed on both success and failure.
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

            // Reached only after an exception was caught above.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject obj = new JSONObject(result);

                // check for success status
                if (obj.getString("status").equals("OK")) {
                    JSONArray adsArray = obj.getJSONArray("ads"); // JSON Array

                    for (int i = 0; i < adsArray.length(); i++) {
                        AdsClass ac = new AdsClass();
                        ac.setPubTitle(adsArray.getJSONObject(i).getString("pub_name"));
                        ac.setPubAddress(adsArray.getJSONObject(i).getString("pub_address"));
                        ac.setPubLogo(adsArray.getJSONObject(i).getString("pub_logo"));
                        ac.setAdsImage(adsArray.getJSONObject(i).getString("adImage"));
                        ac.setAdsUrl(adsArray.getJSONObject(i).getString("link"));
                        adsList.add(ac);
                    }

                    // create adapter
                    mAdapterGroups = new AdsAdapter(AdsActivity.this, adsList);
                    // connect adapter to view
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
