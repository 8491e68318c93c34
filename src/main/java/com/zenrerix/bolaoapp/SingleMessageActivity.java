/*
 * onCreate first fills the three views from Global.currentMessage, then wires the link tap and
 * calls readMessage. readMessage posts the message's id with the User header. On an OK reply it
 * flips the read flag on that same object. The link opens in an external viewer only when it is
 * non-empty.
 */
package com.zenrerix.bolaoapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
 * Shows Global.currentMessage (set by MessagesAdapter) and marks it read on the server. The
 * message object is marked read too, so the lists show it read when they reload.
 */
public class SingleMessageActivity extends AppCompatActivity {

    TextView title, text, link;
    /**
     * Captured once from Global. The click listener, getParams and the callback all use this
     * object even if Global.currentMessage changes later.
     */
    MessageAdm message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Mensagem");

        title = (TextView) findViewById(R.id.single_message_title);
        text = (TextView) findViewById(R.id.single_message_text);
        link = (TextView) findViewById(R.id.single_message_link);

        message = Global.currentMessage;

        title.setText(message.getTitle());
        text.setText(message.getText());
        // The raw link text is shown whether or not it is empty.
        link.setText(message.getLink());

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = message.getLink();
                // A null or empty link makes the tap do nothing. Any other string is parsed as-is
                // into a Uri for ACTION_VIEW.
                if (url != null && !url.equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });

        // Runs on every creation of this activity, so recreating the screen posts the read again.
        readMessage();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * A form POST with the id as its only field. The reply only decides whether the local flag
     * changes.
     */
    private void readMessage() {
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/messages/read";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8_response = new String(byte_response, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", utf8_response);

                            JSONObject postObj = new JSONObject(utf8_response);
                            if (postObj.getString("status").equals("OK")) {
                                // This changes only the in-memory object. Nothing on this screen
                                // shows the read state.
                                message.setIsRead(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged. The local flag stays false and the user sees
                        // nothing.
                        Log.d("READ MESSAGE", "Network Error");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The int id is turned into text, e.g. 42 becomes "42". It stays "0" if setId was
                // never called.
                params.put("id", message.getId() + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The same User header as MainActivity's request.
                params.put("User", Global.jsonUser);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the UTF-8 form encoding Volley applies to the getParams map by default.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);
    }
}
