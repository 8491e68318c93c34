/*
 * Searches groups by text and lists the matches. onCreate sets up the list, runs a first search
 * with a fixed string and wires the button, which shows the progress bar and sends the typed text
 * through buscarGrupo. buscarGrupo sends a Volley GET with a user header and, on an OK status,
 * rebuilds groupsList from the "groups" array, marks each group public or private, and attaches a
 * new BuscaAdapter sharing that list. Both the success and error paths hide the progress bar.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaActivity extends AppCompatActivity {

    private RecyclerView mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;

    EditText busca;
    ProgressBar progressBar;
    Button buscarBtn;

    /**
     * Shared with each BuscaAdapter created below; cleared and refilled on every OK search reply.
     */
    private ArrayList<Group> groupsList = new ArrayList<>();
    BufferedReader reader;
    HttpURLConnection connection;

    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busca);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Busca");

        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.busca_view);

        mRecyclerViewGroups.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);

        busca = (EditText) findViewById(R.id.buscar_text);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        buscarBtn = (Button) findViewById(R.id.button_busca);

        // Runs one search as soon as the screen opens, before any input; the progress bar is not
        // shown for it, though its handlers still hide it.
        buscarGrupo("contato@exemplo.example");

        buscarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shown before the request is queued; the response or error handler hides it.
                progressBar.setVisibility(View.VISIBLE);
                // An empty box sends an empty search parameter; nothing here blocks it.
                String search = busca.getText().toString();
                buscarGrupo(search);
            } });

        busca.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        //What to do on back clicked
        finish();
        return true;
    }

    public void buscarGrupo(String search) {

        String url = "";



        RequestQueue queue = Global.getRequestQueue(this);
        try {
            // URLEncoder turns spaces into '+', so "grupo a" becomes search=grupo+a; "utf-8" is
            // always supported, so the catch is not expected to run.
            String escapedQuery = URLEncoder.encode(search, "utf-8");

            url = Global.host+"/searchgroups?search="+escapedQuery;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }



        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String respStr = null;
                    // Hidden before parsing, so it goes away even when the body is not valid JSON.
                    progressBar.setVisibility(View.INVISIBLE);
                    try {
                        // re-decode the response as UTF-8
                        byte ptext[] = response.getBytes(StandardCharsets.ISO_8859_1);
                        respStr = new String(ptext, StandardCharsets.UTF_8);

                        JSONObject obj = new JSONObject(respStr);

                        // check for success status
                        if (obj.getString("status").equals("OK")) {
                            JSONArray gObj = obj.getJSONArray("groups"); // JSON Array
                            // Cleared only on an OK status, so a non-OK reply leaves the previous
                            // results in place.
                            groupsList.clear();
                            for (int i = 0; i < gObj.length(); i++) {
                                // Each entry needs id, name, id_owner and password; a missing key
                                // throws, stops the loop and leaves no new adapter.
                                Group mGroup = new Group(
                                        gObj.getJSONObject(i).getString("id"),
                                        gObj.getJSONObject(i).getString("name"),
                                        gObj.getJSONObject(i).getString("id_owner")
                                );
                                // Only the exact value "publico" marks a group public; any other
                                // password value marks it private.
                                if(gObj.getJSONObject(i).getString("password").equals("publico")){
                                    mGroup.setIsPublic("publico");
                                } else {
                                    mGroup.setIsPublic("privado");
                                }

                                groupsList.add(mGroup);
                            }

                            // create adapter
                            mAdapterGroups = new BuscaAdapter(BuscaActivity.this, groupsList);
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
                    progressBar.setVisibility(View.INVISIBLE);
                    // Any network or HTTP error ends here, leaving whatever list was shown before.
                    Toast.makeText(BuscaActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();

                }

            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this while building the request, so every search carries
                // Global.jsonUser in a User header.
                Map<String,String> params = new HashMap<String,String>();

                params.put("User", Global.jsonUser);

                return params;
            }
        };
        queue.add(stringRequest);
    }
}
