// Stand-in for the Facebook Graph API "me" request: answers on the main thread from the current Profile (id, name, email).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Stored but never read, so requested fields don't change the answer: id, name and email, or
     * an empty object when there is no profile.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            try {
                object.put("id", profile.getId());
                object.put("name", profile.getName());
                object.put("email", profile.getEmail());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
