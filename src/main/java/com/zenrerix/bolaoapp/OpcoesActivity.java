/*
 * Runs the settings screen. It shows the user's name, email and city, opens the name-change, rules
 * and notifications screens, and holds a switch for notifications that is kept in sync with the
 * server. onCreate wires the click handlers and starts a GET to /notification/status that sets the
 * switch from the server's flag. Tapping the switch POSTs "1" or "0" to the same path. Both
 * requests go through the shared queue from Global and send Global.jsonUser in a "User" header.
 */
package com.zenrerix.bolaoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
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

public class OpcoesActivity extends AppCompatActivity {

    /**
     * These view fields are null until onCreate finds them, and onResume and the network callbacks
     * rely on them being set.
     */
    TextView nome;
    TextView email;
    TextView cidade;
    TextView regulamentacao;
    Switch notificacao_swtich;
    TextView notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opcoes);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Opções");

        nome = findViewById(R.id.nome_label);
        email = findViewById(R.id.email_label);
        cidade = findViewById(R.id.cidade_label);
        regulamentacao = findViewById(R.id.regulamentacao);
        notificacao_swtich = findViewById(R.id.notificacao_switch);
        notifications = (TextView) findViewById(R.id.textView10);

        nome.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OpcoesActivity.this, ChangeNameActivity.class);
                OpcoesActivity.this.startActivity(i);
            }
        });

        regulamentacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OpcoesActivity.this, RulesActivity.class);
                OpcoesActivity.this.startActivity(i);

            }
        });

        // getStatus returns at once; the switch keeps its layout default until Volley delivers the
        // response on the main thread and sets it.
        getStatus();

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OpcoesActivity.this, NotificationsActivity.class);
                OpcoesActivity.this.startActivity(i);
            }
        });

        // A click listener, not a checked-change listener, is used so the setChecked calls made by
        // getStatus send no POST; only a user tap does. Example: tapping an unchecked switch makes
        // isChecked() true, so status "1" is sent.
        notificacao_swtich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificacao_swtich.isChecked()) {
                    setStatus("1");
                } else {
                    setStatus("0");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global.user must already be set before this activity starts. These labels are filled
        // each time the screen comes to the front, so a name saved in ChangeNameActivity shows.
        nome.setText("Nome: "+ Global.user.getName());
        email.setText("Email: "+ Global.user.getEmail());
        cidade.setText("Cidade: "+ Global.currentCity);
    }

    /**
     * Returning true tells the support library that up navigation was handled here.
     */
    @Override
    public boolean onSupportNavigateUp(){
        this.finish();
        return true;
    }

    /**
     * Sends the new flag in a form-encoded body. The response is only logged, and on failure only
     * a toast appears, so the switch keeps the state the user gave it either way.
     */
    private void setStatus(final String status) {
        RequestQueue queue = Global.getRequestQueue(this);
        final String url = Global.host + "/notification/status";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley decodes the body with the charset named in Content-Type, or
                        // ISO-8859-1 when none is given. Turning the text back into bytes with
                        // ISO-8859-1 and reading them as UTF-8 restores multi-byte characters such
                        // as accented letters.
                        byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                        String utf8String = new String(bytes, StandardCharsets.UTF_8);
                        Log.d("RESPONSE: ", utf8String);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(OpcoesActivity.this, "Network Error",Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same "User" header is sent on the GET in getStatus.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User", Global.jsonUser);
                return headers;
            }
            @Override
            protected Map<String,String> getParams(){
                // Volley reads getParams only for POST and PUT bodies, so this yields status=1 or
                // status=0.
                Map<String,String> params = new HashMap<String, String>();
                params.put("status", status);

                return params;
            }
        };

        queue.add(postRequest);
    }

    private void getStatus() {
        RequestQueue queue = Global.getRequestQueue(this);
        // The device id goes in the query string, appended as it stands.
        final String url = Global.host + "/notification/status" + "?device_id=" + Global.deviceId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8String = new String(bytes, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", utf8String);

                            JSONObject json = new JSONObject(utf8String);

                            // The expected shape is {"status":"OK","notification":{"notify":1}}. A
                            // notify of 1 checks the switch, and any other int unchecks it. A
                            // status other than "OK" leaves the switch untouched. A missing key or
                            // malformed JSON throws JSONException, which is only printed.
                            if(json.getString("status").equals("OK")) {

                                JSONObject notification = json.getJSONObject("notification");

                                if (notification.getInt("notify") == 1) {
                                    notificacao_swtich.setChecked(true);
                                } else {
                                    notificacao_swtich.setChecked(false);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(OpcoesActivity.this, "Network Error",Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User", Global.jsonUser);
                return headers;
            }
        };

        queue.add(stringRequest);
    }

}
