/*
 * Shows a list of admin messages fetched from the server each time the screen comes to the front.
 * onCreate wires the RecyclerView and the progress bar, and onResume calls getMessages.
 * getMessages clears the list, sends a GET with the user header through the shared queue, and on
 * success parses the "messages" array into MessageAdm objects and attaches a new MessagesAdapter.
 * A parse failure or a network failure hides the spinner and shows the same server-error toast.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalMessageActivity extends AppCompatActivity {

    HttpURLConnection connection;
    private ProgressBar progressBar;

    //Adapter for the messages list
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;
    private RecyclerView mRecyclerViewGroups;
    //arraylist of messages
    private ArrayList<MessageAdm> messageList = new ArrayList<MessageAdm>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_message);
        setTitle("Mensagens");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Initialize recycler view and layout manager
        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.global_message_view);
        // Tells RecyclerView that its own size does not depend on the adapter's content, so
        // changes to the items don't force a full relayout.
        mRecyclerViewGroups.setHasFixedSize(true);
        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);
        progressBar = (ProgressBar) findViewById(R.id.progressBar6);
    }

    @Override
    public boolean onSupportNavigateUp(){
        //Called when the up button is pressed; closes this activity.
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first display and on every return to this screen, so the list is fetched
        // from the server again each time.
        getMessages();
    }

    public void getMessages(){
        progressBar.setVisibility(View.VISIBLE);

        // The list is reused across reloads, and emptying it before each request keeps repeated
        // resumes from duplicating entries; if the request then fails, the list stays empty.
        messageList.clear();

        RequestQueue queue = Global.getRequestQueue(this);

        // Request a string response from the provided URL.
        String url = Global.host + "/messages/*";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley decodes the body as ISO-8859-1 when the response names no
                            // charset; encoding it back with that charset recovers the raw bytes,
                            // which are then decoded as UTF-8 so accented text reads correctly.
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String uft8_response = new String(byte_response, StandardCharsets.UTF_8);

                            JSONObject postObj = new JSONObject(uft8_response);
                            Log.d("MESSAGES RESPONSE:", uft8_response);

                            // A reply without a "messages" array throws here and goes to the error
                            // toast.
                            JSONArray messages = postObj.getJSONArray("messages");

                            // Every entry needs "title", "message", "link" and "id"; a missing key
                            // throws JSONException, which ends the loop with only the earlier
                            // entries added, and no adapter is attached.
                            for(int i = 0; i<messages.length();i++){
                                MessageAdm message = new MessageAdm(messages.getJSONObject(i).getString("title"),
                                        messages.getJSONObject(i).getString("message"),
                                        messages.getJSONObject(i).getString("link"));
                                // "isRead" is optional: 1 marks the message read, any other number
                                // marks it unread, and a missing key leaves whatever MessageAdm
                                // set.
                                if(messages.getJSONObject(i).has("isRead")){
                                    if(messages.getJSONObject(i).getInt("isRead") == 1){
                                        message.setIsRead(true);
                                    } else {
                                        message.setIsRead(false);
                                    }
                                }
                                message.setId(messages.getJSONObject(i).getInt("id"));
                                messageList.add(message);
                            }

                            // Each successful load builds a new adapter over the refilled list
                            // rather than notifying the old one.
                            mAdapterGroups = new MessagesAdapter(GlobalMessageActivity.this,messageList);
                            mRecyclerViewGroups.setAdapter(mAdapterGroups);

                            Log.d("Tamnho do array:",messageList.size() + "");

                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(GlobalMessageActivity.this,
                                    "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley sends both connection failures and HTTP error statuses here, and
                        // they show the same message as a parse error.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(GlobalMessageActivity.this,
                                "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Identifies the user to the server by putting the stored JSON user string in the
            // "User" header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }

        };
        queue.add(stringRequest);
    }
}
