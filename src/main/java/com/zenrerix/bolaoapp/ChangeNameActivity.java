/*
 * Lets the user edit their display name and save it to the server. onCreate fills the field from
 * Global.user and wires the save button. The button trims the text and, if it is not empty, calls
 * changeName, which queues a form POST carrying the name and the Global.jsonUser header. A status
 * of OK closes the screen; any other status shows the server's message and keeps the screen open.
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
 * Changes the logged-in user's name: POST /user/name. On OK the new name is set on Global.user.
 */
public class ChangeNameActivity extends AppCompatActivity {

    EditText nome;
    Button salvarBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Alterar nome");

        nome = findViewById(R.id.change_name_field);
        salvarBtn = findViewById(R.id.change_name_btn);

        // Prefilled with the current name, so saving unchanged text sends the same name back.
        nome.setText(Global.user.getName());

        salvarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so "  x  " is sent as "x" and input made only of spaces counts as
                // empty.
                String name = nome.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(ChangeNameActivity.this, "Preencha o nome.", Toast.LENGTH_LONG).show();
                } else {
                    changeName(name);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    private void changeName(final String name){
        RequestQueue requestQueue = Global.getRequestQueue(ChangeNameActivity.this);
        String url = Global.host + "/user/name";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes the body as ISO-8859-1 when the response names no charset.
                    // Re-encoding with ISO-8859-1 gives back the raw bytes, which are then read as
                    // UTF-8 so accented server text comes out intact.
                    byte[] data = response.getBytes(StandardCharsets.ISO_8859_1);
                    String response_read = new String(data, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", response_read);

                    JSONObject jsonObject = new JSONObject(response_read);
                    String status = jsonObject.getString("status");
                    if (status.equals("OK")) {
                        // The local copy changes only after the server accepts, so a failed save
                        // leaves Global.user as it was.
                        Global.user.setName(name);
                        Toast.makeText(ChangeNameActivity.this, "Nome alterado com sucesso.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        String message = jsonObject.getJSONObject("error").getString("message");
                        Toast.makeText(ChangeNameActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A non-JSON body or a missing "status" or "error" key lands here; it is only
                    // logged, and the user sees no toast.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes network failures and HTTP error statuses here, not to onResponse.
                Toast.makeText(ChangeNameActivity.this, "Problema na conexão.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User", Global.jsonUser);
                return headers;
            }

            @Override
            public String getBodyContentType(){
                // Matches the form encoding Volley applies to getParams, so the server reads name
                // as a form field.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("name", name);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
}
