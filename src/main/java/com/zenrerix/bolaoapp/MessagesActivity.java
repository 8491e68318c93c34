/*
 * Shows the messages of the group held in Global.selectedGroup. onCreate puts the group name in
 * the header, prepares a vertical RecyclerView and starts a getMessages task on the group's
 * messages URL. The task downloads the body off the main thread, then parses it on the main thread
 * into MessageAdm items and hands them to a MessagesAdapter. The connection and reader live in
 * activity fields that the task fills and then releases.
 */
package com.zenrerix.bolaoapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends AppCompatActivity {

    TextView title;

    // RecyclerView Utils
    private RecyclerView  mRecyclerViewGroups;
    private RecyclerView.Adapter mAdapterGroups;
    private RecyclerView.LayoutManager mLayoutManagerGroups;

    // Messages array
    private ArrayList<MessageAdm> messageList = new ArrayList<>();

    /**
     * Opened in getMessages.doInBackground and closed in its finally block, and shared by every
     * task this activity starts.
     */
    HttpURLConnection connection = null;
    BufferedReader reader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        title = (TextView) findViewById(R.id.message_title);

        title.setText(Global.selectedGroup.getName());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mensagens");

        // Configure RecyclerView vies
        mRecyclerViewGroups = (RecyclerView) findViewById(R.id.mensagens_view);
        mRecyclerViewGroups.setHasFixedSize(true);

        mLayoutManagerGroups = new LinearLayoutManager(this);
        mRecyclerViewGroups.setLayoutManager(mLayoutManagerGroups);

        // Get Messages
        try {
            // The group id is percent-encoded as one path segment, so a space or slash in it
            // cannot change the URL's path; for example "a b" becomes "a+b". UTF-8 is always
            // supported, so the catch only satisfies the checked exception.
            String urlGroup = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");
            getMessages messages = new getMessages();

            messages.execute(Global.host + "/messages/" + urlGroup);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    public class getMessages extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params){

            try {
                URL url=new URL(params[0]);
                connection=(HttpURLConnection)url.openConnection();
                // Global.jsonUser is sent verbatim in a custom "User" request header.
                connection.setRequestProperty("User", Global.jsonUser);
                connection.connect();

                InputStream stream=connection.getInputStream();
                reader=new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer=new StringBuffer();
                String line="";

                // readLine strips the line endings, so the lines are joined with nothing between
                // them, and JSON parses the same without them.
                while ((line=reader.readLine())!=null){
                    buffer.append(line);
                }

                return buffer.toString();

            } catch (MalformedURLException e) {
                // Returning null on a bad URL or on any I/O failure makes onPostExecute show the
                // server-error toast. This includes an error status, for which getInputStream
                // throws.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }finally {
                if (connection!=null) {
                    connection.disconnect();
                }
                try {
                    if (reader!=null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s==null){
                Toast.makeText(MessagesActivity.this,
                        "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A missing status, messages, title, message or link key throws JSONException,
                // which is only printed and leaves the previous adapter in place.
                JSONObject mainObject = new JSONObject(s);
                String status = mainObject.getString("status");

                // Any status other than "OK" shows nothing new.
                if (status.equals("OK")) {
                    JSONArray messages = mainObject.getJSONArray("messages");

                    //début: je supprime la liste des groupes pour ne pas avoir des doubles
                    messageList.clear();

                    Log.d("Message: ", messages.toString());
                    for (int i = 0; i < messages.length(); i++) {

                        MessageAdm temp_message = new MessageAdm(
                                messages.getJSONObject(i).getString("title"),
                                messages.getJSONObject(i).getString("message"),
                                messages.getJSONObject(i).getString("link")
                        );

                        messageList.add(temp_message);
                    }

                    // An empty array replaces the group name in the header with a no-messages
                    // notice, and an adapter is still installed over the empty list.
                    if (messages.length() == 0) {
                        title.setText("Este grupo não possui mensagens.");
                    }

                    // initialize mAdapterGroups
                    mAdapterGroups = new MessagesAdapter(MessagesActivity.this,messageList);
                    // A new adapter is made on each success, but it shares messageList, which was
                    // cleared and refilled above.
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
