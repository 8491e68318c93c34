/*
 * Shows the name and id of Global.selectedGroup, shows or hides the password field by the group's
 * public flag, and sends a join request when the button is pressed. joinGroup posts the group id
 * and the password field's text with the Global.jsonUser header. On status OK it shows the
 * server's message, or a default text if none is given, sets Global.needReload to true and closes
 * the screen. Any other status shows the server's error message.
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
 * Joins Global.selectedGroup (set by BuscaAdapter). A private group asks for its password.
 */
public class JoinActivity extends AppCompatActivity {

    TextView nome, id;
    EditText senha;
    Button participarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Participar do Bolão");

        nome = (TextView) findViewById(R.id.join_group_name);
        id = (TextView) findViewById(R.id.join_group_id);
        senha = (EditText) findViewById(R.id.join_password);
        participarBtn = (Button) findViewById(R.id.join_btn);

        nome.setText(Global.selectedGroup.getName());
        // Prefixed label; for example, id "12" shows as "ID: 12".
        id.setText("ID: " + Global.selectedGroup.getId());

        // Only "publico" means an open group; any other value asks for the password.
        if (Global.selectedGroup.getIsPublic().equals("publico")) {
            // GONE also frees the field's space in the layout; its text is still read and sent on
            // join.
            senha.setVisibility(View.GONE);
        } else {
            senha.setVisibility(View.VISIBLE);
        }

        participarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent as typed: not trimmed, and an empty value is not refused, since public
                // groups need no password.
                joinGroup(senha.getText().toString());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void joinGroup(final String password) {
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/group/join";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Turns Volley's ISO-8859-1 string back into bytes and reads them as
                            // UTF-8, keeping accented server text intact.
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8_response = new String(byte_response, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", utf8_response);

                            JSONObject postObj = new JSONObject(utf8_response);
                            if (postObj.getString("status").equals("OK")) {
                                String message = "Você agora participa deste bolão.";
                                // "message" is optional on success; without it the default text is
                                // shown.
                                if (postObj.has("message")) {
                                    message = postObj.getString("message");
                                }
                                Toast.makeText(JoinActivity.this, message, Toast.LENGTH_LONG).show();
                                // Set only after a successful join.
                                Global.needReload = true;
                                finish();
                            } else {
                                Toast.makeText(JoinActivity.this,
                                        postObj.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks "status" or "error", is only
                            // logged; no toast appears.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure or HTTP error status; the group is not joined and the
                        // screen stays open.
                        Toast.makeText(JoinActivity.this,
                                "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_group", Global.selectedGroup.getId());
                // Sent even for public groups, where the field is hidden.
                params.put("password", password);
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
