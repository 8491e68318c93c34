/*
 * Keeps two notification preferences, general and match warning, in step with the server and with
 * Firebase Cloud Messaging topics. onCreate fetches the stored values with a GET to /notification
 * and sets the switches from them. Tapping either switch stores its new state in an int field and
 * POSTs both fields together. Only after the server answers OK does the app subscribe to or
 * unsubscribe from the topic named after the tapped switch. generalValue and matchWarningValue are
 * the shared state read by updateSwitches and by the POST parameters.
 */
package com.zenrerix.bolaoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {
    Switch general_swtich;
    Switch matchWarning_swtich;
    ProgressBar progressBar;

    /**
     * updateSwitches treats 0 as off and any other value as on, while taps only ever store 0 or 1.
     */
    int generalValue = 0;
    int matchWarningValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notificações");

        general_swtich = (Switch) findViewById(R.id.GeneralSwitch);
        matchWarning_swtich = (Switch) findViewById(R.id.MatchWarningSwitch);
        progressBar = (ProgressBar) findViewById(R.id.notificationsProgBar);

        // The GET is only queued here, so the listeners below are set before any answer arrives.
        // setChecked, called from updateSwitches, does not fire an OnClickListener, so loading the
        // values never posts them back.
        getStatus();

        general_swtich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state when the click listener runs.
                if (general_swtich.isChecked()) {
                    generalValue = 1;
                } else {
                    generalValue = 0;
                }

                // Both values are posted every time. The topic name only decides the topic work
                // after success.
                post("general");
            }
        });

        matchWarning_swtich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (matchWarning_swtich.isChecked()) {
                    matchWarningValue = 1;
                } else {
                    matchWarningValue = 0;
                }

                post("matchWarning");
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    private void updateSwitches() {
        if (generalValue == 0) {
            general_swtich.setChecked(false);
        } else {
            general_swtich.setChecked(true);
        }

        if (matchWarningValue == 0) {
            matchWarning_swtich.setChecked(false);
        } else {
            matchWarning_swtich.setChecked(true);
        }
    }

    /**
     * Any value other than 1 unsubscribes. Both calls return at once, while Firebase completes the
     * change in the background.
     */
    public void SubscribeToTopic(String topic, int subscribe) {

        if (subscribe == 1) {
            Log.d("Subscribe to Topic", topic);
            FirebaseMessaging.getInstance().subscribeToTopic (topic);
        } else {
            Log.d("Unsubscribe to Topic", topic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    private void getStatus() {
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/notification";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            byte[] byteArray = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8Response = new String(byteArray, StandardCharsets.UTF_8);

                            Log.d("RESPONSE: ", utf8Response);

                            JSONObject mainObject = new JSONObject(utf8Response);
                            // getString throws when status is absent, which skips hiding the
                            // progress bar at the end.
                            String status = mainObject.getString("status");

                            if (status.equals("OK")) {
                                JSONObject notification = mainObject.getJSONObject("notification");

                                generalValue = notification.getInt("general");
                                matchWarningValue = notification.getInt("match_warning");

                                updateSwitches();
                            }

                            // NOT_SET is treated as both preferences off. Any other non-OK status
                            // leaves the fields and switches untouched but still hides the bar.
                            if (status.equals("NOT_SET")) {
                                generalValue = 0;
                                matchWarningValue = 0;

                                updateSwitches();
                            }

                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the fields keep their current values and the switches are not
                // updated.
                Toast.makeText(NotificationsActivity.this, "Network Error", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);

            }
        }) {

        };
        queue.add(stringRequest);
    }

    /**
     * topic must be "general" or "matchWarning" to trigger a subscription change. The POST body
     * always carries both current values; for example, turning general on with match warning off
     * sends general=1 and match_warning=0.
     */
    private void post(final String topic) {
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/notification";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            byte[] byteArray = response.getBytes(StandardCharsets.ISO_8859_1);
                            String utf8Response = new String(byteArray, StandardCharsets.UTF_8);

                            Log.d("RESPONSE: ", utf8Response);

                            JSONObject mainObject = new JSONObject(utf8Response);
                            String status = mainObject.getString("status");

                            // Topic changes wait for the server's OK, so a rejected or failed POST
                            // leaves the Firebase subscription as it was while the switch keeps
                            // its tapped state.
                            if (status.equals("OK")) {
                                // Each topic name equals the parameter, so each branch passes the
                                // stored field's 0 or 1 to SubscribeToTopic.
                                if (topic.equals("general")) {
                                    if (generalValue == 1) {
                                        SubscribeToTopic("general", 1);
                                    } else {
                                        SubscribeToTopic("general", 0);
                                    }
                                }

                                if (topic.equals("matchWarning")) {
                                    if (matchWarningValue == 1) {
                                        SubscribeToTopic("matchWarning", 1);
                                    } else {
                                        SubscribeToTopic("matchWarning", 0);
                                    }
                                }
                            }

                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NotificationsActivity.this, "Network Error", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);

            }
        }) {
            // Volley calls getParams when it builds the body, so the fields are read at send time,
            // not when post was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // The values are sent as decimal strings, form-encoded by StringRequest's default
                // body.
                params.put("general", "" + generalValue);
                params.put("match_warning", ""  + matchWarningValue);
                // The token is null until Firebase has made one, and Volley refuses a null value.
                String token = FirebaseInstanceId.getInstance().getToken();
                params.put("token", token == null ? "" : token);

                return params;
            }
        };
        queue.add(stringRequest);
    }
}
