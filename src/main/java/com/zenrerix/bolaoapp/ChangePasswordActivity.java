/*
 * Reads the new password, trims it and refuses an empty one, then calls changePassword. That
 * method queues a form POST with the group id, the password and the Global.jsonUser header. A
 * status of OK shows a success toast and closes the screen. Any other status shows the server's
 * error message and keeps the field as typed, so the user can retry.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Sets a new password on Global.selectedGroup (a private group the user owns): POST
 * /group/password.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    EditText senha;
    Button alterarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Alterar senha");

        senha = findViewById(R.id.change_password_field);
        alterarBtn = findViewById(R.id.change_password_btn);

        alterarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a password cannot start or end with spaces, and "   " alone
                // is refused.
                String password = senha.getText().toString().trim();
                if (password.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Preencha a nova senha.", Toast.LENGTH_LONG).show();
                } else {
                    changePassword(password);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    private void changePassword(final String password){
        RequestQueue requestQueue = Global.getRequestQueue(ChangePasswordActivity.this);
        String url = Global.host + "/group/password";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Turns the ISO-8859-1 string Volley built back into raw bytes, then reads
                    // them as UTF-8 so accented characters in the server reply survive.
                    byte[] data = response.getBytes(StandardCharsets.ISO_8859_1);
                    String response_read = new String(data, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", response_read);

                    JSONObject jsonObject = new JSONObject(response_read);
                    String status = jsonObject.getString("status");
                    // Only the exact string "OK" counts as success; any other status takes the
                    // error branch.
                    if (status.equals("OK")) {
                        Toast.makeText(ChangePasswordActivity.this, "Senha alterada com sucesso.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        String message = jsonObject.getJSONObject("error").getString("message");
                        Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "status" or "error", is only logged; the
                    // screen stays open with no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failure or an HTTP error status; nothing is retried.
                Toast.makeText(ChangePasswordActivity.this, "Problema na conexão.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Global.jsonUser is sent unchanged in the User header.
                headers.put("User", Global.jsonUser);
                return headers;
            }

            @Override
            public String getBodyContentType(){
                // Declares the same form encoding Volley uses when it serialises getParams into
                // the body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the group id is read from
                // Global.selectedGroup when the request is sent, not when the button was pressed.
                params.put("id_group", Global.selectedGroup.getId());
                params.put("password", password);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
}
