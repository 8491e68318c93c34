/*
 * Checks that four fields are filled in locally, then sends them together with the pending
 * Facebook id as a form POST. On OK it shows a toast and closes. Otherwise it shows the server's
 * error text and stays open, with the fields still filled in.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Sign-up screen, opened from the login screen's "cadastre" and after a Facebook login the server
 * does not know. Name and email come prefilled from Global.name_to_register and
 * Global.email_to_register; the POST carries Global.facebook_to_register as facebookId, the same
 * fields LoginActivity.postUser sends.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * The four typed fields, read both by the empty check and by getParams.
     */
    EditText nome, email, cidade, senha;
    Button cadastrarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cadastro");

        nome = findViewById(R.id.register_name);
        email = findViewById(R.id.register_email);
        cidade = findViewById(R.id.register_city);
        senha = findViewById(R.id.register_password);
        cadastrarBtn = findViewById(R.id.register_btn);

        // Prefilled once, at creation. The user can still edit both fields before sending.
        nome.setText(Global.name_to_register);
        email.setText(Global.email_to_register);

        cadastrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is required; whitespace-only counts as empty.
                if (nome.getText().toString().trim().equals("")
                        || email.getText().toString().trim().equals("")
                        || cidade.getText().toString().trim().equals("")
                        || senha.getText().toString().trim().equals("")) {
                    // Nothing is sent until all four fields pass the check.
                    Toast.makeText(RegisterActivity.this, "Preencha todos os campos.", Toast.LENGTH_LONG).show();
                } else {
                    // Each valid tap queues one POST.
                    postUser();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Closes the screen and returns to the one that opened it.
        finish();
        return true;
    }

    /**
     * POST /user. No User header: nobody is logged in yet.
     */
    private void postUser(){
        // Same request pattern as RecuperarSenhaActivity: a form POST with the body as UTF-8 and
        // the reply decoded the same way.
        RequestQueue requestQueue = Global.getRequestQueue(RegisterActivity.this);
        String url = Global.host + "/user";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    byte[] data = response.getBytes(StandardCharsets.ISO_8859_1);
                    String response_read = new String(data, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", response_read);

                    JSONObject jsonObject = new JSONObject(response_read);
                    String status = jsonObject.getString("status");
                    // Only an exact "OK" counts as success. Any other status takes the error
                    // branch.
                    if (status.equals("OK")) {
                        Toast.makeText(RegisterActivity.this, "Usuário cadastrado com sucesso!", Toast.LENGTH_LONG).show();
                        // finish runs only on success, so after a failure the typed values stay
                        // for correction.
                        finish();
                    } else {
                        Log.d("POST USER: ", "Fail");
                        // Reads the error text nested under "error". If that key is missing, the
                        // catch below only prints the exception and the user sees nothing.
                        String message = jsonObject.getJSONObject("error").getString("message");
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, lost connections and HTTP error codes alike.
                Toast.makeText(RegisterActivity.this, "Problema na conexão.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public String getBodyContentType(){
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Each field is trimmed here just as in the empty check. For example, a name typed
                // as "Joao " is sent as "Joao".
                params.put("name", nome.getText().toString().trim());
                params.put("email", email.getText().toString().trim());
                params.put("city", cidade.getText().toString().trim());
                // The password is trimmed too, so "abc " and "abc" are sent identically.
                params.put("password", senha.getText().toString().trim());
                // Unlike the typed fields, this value is sent exactly as Global holds it, with no
                // trim.
                params.put("facebookId", Global.facebook_to_register);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
}
