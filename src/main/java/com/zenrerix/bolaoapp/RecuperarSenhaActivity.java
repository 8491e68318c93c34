/*
 * A tap on the button sends the email as a form POST. Whatever text the server returns is put into
 * the TextView and shown in a toast. A network failure shows a fixed toast instead and leaves the
 * TextView as it was.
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
 * Password recovery: POST /recuperarSenha with the typed email. The server's answer (its
 * "message" when OK, its error.message otherwise) is shown in a toast and kept on the screen.
 */
public class RecuperarSenhaActivity extends AppCompatActivity {

    EditText email;
    Button recuperarBtn;
    /**
     * Keeps the last server answer on screen after the toast fades.
     */
    TextView resposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_senha);
        // The up arrow this enables is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recuperar senha");

        email = findViewById(R.id.recuperar_email);
        recuperarBtn = findViewById(R.id.recuperar_btn);
        resposta = findViewById(R.id.recuperar_resposta);

        recuperarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap queues a new, independent request.
                recuperarSenha();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Closes this screen and returns to the one that opened it. Returning true marks the
        // navigation as handled.
        finish();
        return true;
    }

    /**
     * No User header: nobody is logged in on this screen.
     */
    private void recuperarSenha(){
        RequestQueue requestQueue = Global.getRequestQueue(RecuperarSenhaActivity.this);
        String url = Global.host + "/recuperarSenha";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Same ISO-8859-1 to UTF-8 round trip as the other screens, so accented text
                    // in the answer shows correctly.
                    byte[] data = response.getBytes(StandardCharsets.ISO_8859_1);
                    String response_read = new String(data, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", response_read);

                    JSONObject jsonObject = new JSONObject(response_read);
                    String status = jsonObject.getString("status");
                    String message;
                    // An OK answer carries "message" at the top level, while any other status
                    // nests it under "error". If the expected key is missing, JSONException is
                    // thrown and nothing is shown.
                    if (status.equals("OK")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getJSONObject("error").getString("message");
                    }
                    resposta.setText(message);
                    Toast.makeText(RecuperarSenhaActivity.this, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The text is fixed, whatever the failure was.
                Toast.makeText(RecuperarSenhaActivity.this, "Problema na conexão.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public String getBodyContentType(){
                // Volley form-encodes the getParams map into the body using UTF-8 by default,
                // matching the charset declared here.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email.getText().toString().trim());
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
}
