/*
 * Shows and sends chat messages for Global.selectedGroup. The list view is bound once to the lines
 * list through an ArrayAdapter. getChat fetches the whole message list with a GET, rebuilds lines
 * from scratch and notifies the adapter. sendMessage posts the text as a form; on status OK it
 * clears the input and calls getChat again, so the list refreshes only after the server confirms.
 * Both requests send Global.jsonUser in the User header.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat of Global.selectedGroup: each message read into a MessageHelper and shown through
 * helperToMsg as "author: text". Sending posts the text and reloads the list.
 */
public class ChatActivity extends AppCompatActivity {

    ListView chatList;
    EditText chatText;
    Button enviarBtn;

    /**
     * Backing list of the adapter. It is changed in place and followed by notifyDataSetChanged,
     * because the adapter keeps this same list object.
     */
    private ArrayList<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Global.selectedGroup.getName() + " - Chat");

        chatList = (ListView) findViewById(R.id.chat_list);
        chatText = (EditText) findViewById(R.id.chat_text);
        enviarBtn = (Button) findViewById(R.id.chat_send_btn);

        // simple_list_item_1 renders each string as a single text row.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        chatList.setAdapter(adapter);

        enviarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is empty or only spaces is ignored without any toast.
                String content = chatText.getText().toString().trim();
                if (!content.equals("")) {
                    sendMessage(content);
                }
            }
        });

        // Initial load when the screen opens; after that the list reloads only after a successful
        // send.
        getChat();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void getChat() {
        String id_group = "";
        try {
            // Encodes the id for use in the path; for example, "a b" becomes "a+b". If encoding
            // threw, id_group would stay "" and the URL would end in "/chat/".
            id_group = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/chat/" + id_group;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Recovers the raw bytes of the ISO-8859-1 decoded body and reads them
                            // as UTF-8, keeping accented message text intact.
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8_response = new String(byte_response, StandardCharsets.UTF_8);
                            Log.d("CHAT RESPONSE: ", utf8_response);

                            JSONObject obj = new JSONObject(utf8_response);
                            // Any status other than OK leaves the current lines untouched and
                            // shows nothing.
                            if (obj.getString("status").equals("OK")) {
                                JSONArray messages = obj.getJSONArray("messages");
                                // Cleared before refilling, so each reload replaces the list
                                // instead of appending duplicates of messages already shown.
                                lines.clear();
                                for (int i = 0; i < messages.length(); i++) {
                                    // Each entry must have content, sender, senderid and
                                    // profile_image. If one is missing, JSONException ends the
                                    // loop with lines only partly rebuilt and the adapter not
                                    // notified.
                                    MessageHelper helper = new MessageHelper(messages.getJSONObject(i).getString("content"));
                                    helper.setSender(messages.getJSONObject(i).getString("sender"));
                                    helper.setSenderid(messages.getJSONObject(i).getString("senderid"));
                                    helper.setProfile_image(messages.getJSONObject(i).getString("profile_image"));
                                    helper.setGroup(Global.selectedGroup.getId());

                                    Message msg = helper.helperToMsg(helper);
                                    // Only name and text reach the row; the sender id and profile
                                    // image set on the helper are not shown in this list.
                                    lines.add(msg.user.name + ": " + msg.text);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ChatActivity.this,
                                "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void sendMessage(final String content) {
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/chat";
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
                                // Cleared only on OK, so a rejected message stays in the box for
                                // editing.
                                chatText.setText("");
                                // Reloads everything rather than appending locally, so the list
                                // matches what the server returns after the post.
                                getChat();
                            } else {
                                Toast.makeText(ChatActivity.this,
                                        postObj.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers both network failures and HTTP error statuses from the post; the
                        // typed text is kept.
                        Toast.makeText(ChatActivity.this,
                                "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley reads the group id and content when it builds the form body at send time.
                params.put("id_group", Global.selectedGroup.getId());
                params.put("content", content);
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
                // Matches the form encoding Volley uses for getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);
    }
}
