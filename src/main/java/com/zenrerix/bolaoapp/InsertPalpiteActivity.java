/*
 * Shows the teams of Global.currentGame, prefills any existing guess and posts a new home/away
 * guess for that game in Global.selectedGroup. The save button requires both fields and then calls
 * postPalpite. That method sends the group id, the game id and both numbers as a form with the
 * Global.jsonUser header. Only after status OK are the numbers written to Global.currentGame and
 * Global.loadPalpites set, before the screen closes.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the guess for Global.currentGame (set by PalpiteAdapter) in Global.selectedGroup. On
 * success the values go back into Global.currentGame, which PalpitesActivity.gameChanged copies
 * into its list on resume.
 */
public class InsertPalpiteActivity extends AppCompatActivity {

    TextView team1, team2;
    EditText palpiteHome, palpiteAway;
    Button salvarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_palpite);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Palpite");

        team1 = (TextView) findViewById(R.id.insert_team1);
        team2 = (TextView) findViewById(R.id.insert_team2);
        palpiteHome = (EditText) findViewById(R.id.insert_palpite_home);
        palpiteAway = (EditText) findViewById(R.id.insert_palpite_away);
        salvarBtn = (Button) findViewById(R.id.insert_salvar_btn);

        team1.setText(Global.currentGame.getTeam1());
        team2.setText(Global.currentGame.getTeam2());

        // -1 means no guess yet, so the fields start empty.
        if (Global.currentGame.getHome_palpite() > -1) {
            // Only the home value is checked; the away value is assumed to be set along with it.
            // Appending "" turns 2 into "2".
            palpiteHome.setText(Global.currentGame.getHome_palpite() + "");
            palpiteAway.setText(Global.currentGame.getAway_palpite() + "");
        }

        salvarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String home = palpiteHome.getText().toString().trim();
                String away = palpiteAway.getText().toString().trim();
                // An empty field blocks the save, but "0" is a valid score.
                if (home.equals("") || away.equals("")) {
                    Toast.makeText(InsertPalpiteActivity.this, "Preencha o placar dos dois times.", Toast.LENGTH_LONG).show();
                } else {
                    // Precondition: both fields hold plain digits within int range, since parseInt
                    // throws NumberFormatException otherwise; "3" becomes 3.
                    postPalpite(Integer.parseInt(home), Integer.parseInt(away));
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void postPalpite(final int home, final int away) {
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/palpite";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Rebuilds the raw bytes from Volley's ISO-8859-1 string and decodes
                            // them as UTF-8, so accented error messages display correctly.
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8_response = new String(byte_response, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", utf8_response);

                            JSONObject postObj = new JSONObject(utf8_response);
                            if (postObj.getString("status").equals("OK")) {
                                // Written before finish, so the screen underneath reads the saved
                                // values when it resumes. On failure, Global.currentGame keeps its
                                // old guess.
                                Global.currentGame.setHome_palpite(home);
                                Global.currentGame.setAway_palpite(away);
                                // Set to true only on a successful save.
                                Global.loadPalpites = true;
                                finish();
                            } else {
                                Toast.makeText(InsertPalpiteActivity.this,
                                        postObj.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A non-JSON reply or a missing key is only logged; the screen stays
                            // open with no message.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure or HTTP error status; the guess is not stored locally.
                        Toast.makeText(InsertPalpiteActivity.this,
                                "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_group", Global.selectedGroup.getId());
                // The int game id and guesses are sent as decimal text; for example, guesses 2 and
                // 1 go as "2" and "1".
                params.put("id_game", Global.currentGame.getId() + "");
                params.put("palpite_home", home + "");
                params.put("palpite_away", away + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the form encoding that matches how Volley serialises getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);
    }
}
