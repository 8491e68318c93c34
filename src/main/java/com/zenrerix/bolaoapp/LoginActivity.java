/*
 * Signs a user in to the app's server, either with email and password or through a Facebook login,
 * and then opens MainActivity. onCreate wires the views and buttons and calls checkMaintenance.
 * Only when the server reports no maintenance does that call replay stored credentials through
 * login, or a current Facebook token through facebookLoginServer. A successful login puts the
 * parsed User and its JSON into Global. The password path also keeps Base64 copies of the
 * credentials under "u" and "p" in the default SharedPreferences for the next start. A Facebook
 * login whose server request errors can fall back to postUser, which registers the account and
 * retries facebookLoginServer.
 */
package com.zenrerix.bolaoapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    Button login_btn;
    TextView username;
    TextView password;
    TextView cadastreBtn;
    TextView recuperar_senha;
    TextView termosBtn;
    HttpURLConnection connection;
    BufferedReader reader;
    ArrayList<Game> groupArray = new ArrayList<Game>();
    LoginButton facebookLoginButton;
    ProgressBar progBar;
    CallbackManager callbackManager;
    /**
     * Profile fields from the Graph callback, starting empty. facebookLoginServer's error path
     * reads them to choose between registering and giving up, and postUser sends them as form
     * fields.
     */
    String nome = "";
    String email = "";
    String facebookId = "";
    List<Address> addresses;
    Geocoder geocoder;
    private LocationListener listener;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout inflates a Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_login);
        Funcs funcs = new Funcs(LoginActivity.this);
        funcs.loadOptions();
        Log.d("OLHA AQUI", "CARALHO AQUI");
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // The second call replaces the first, so the default cookie handler is the one accepting
        // all cookies. Any HttpURLConnection-based request in the process then keeps server
        // cookies between calls.
        CookieHandler.setDefault( new CookieManager() );
        CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
        login_btn = (Button)findViewById(R.id.loginBtn);
        username = (TextView)findViewById(R.id.usuarioTf);
        password = (TextView)findViewById(R.id.senhaTf);
        progBar = (ProgressBar)findViewById(R.id.progressBar);
        cadastreBtn = (TextView) findViewById(R.id.cadastreBtn);
        // Hidden until a request starts; each request's handlers hide it again on failure.
        progBar.setVisibility(View.INVISIBLE);
        recuperar_senha = (TextView) findViewById(R.id.recuperar_senha);
        termosBtn = (TextView) findViewById(R.id.termos_btn);
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String user_1 = prefs.getString("u", "");
        String pass_1 = prefs.getString("p", "");

        byte[] data_user1 = Base64.decode(user_1.getBytes(), Base64.DEFAULT);
        byte[] data_pass2 = Base64.decode(pass_1.getBytes(), Base64.DEFAULT);

        Log.d("Fucking LOGIN", data_user1 + " - ****");

        // The request is queued and its response arrives on the main thread only after onCreate
        // returns. That way, the buttons, views and Facebook callback below are ready before any
        // automatic login starts.
        this.checkMaintenance();

        Global.needReload = true;
        termosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RulesActivity.class);
                startActivity(intent);
            }
        });
        recuperar_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RecuperarSenhaActivity.class);
                startActivity(intent);
            }
        });

        // The Firebase token can still be null here. facebookLoginServer then puts the text "null"
        // into its URL, and login sends "null" through String.valueOf.
        Global.deviceId = FirebaseInstanceId.getInstance().getToken();

        if (Global.deviceId != null) {
            Log.d("DEVICE ID", Global.deviceId);
        }

        geocoder = new Geocoder(this, Locale.getDefault());

        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        facebookLoginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // Facebook's result reaches this callback through callbackManager, which onActivityResult
        // feeds.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph lookup is asynchronous, so the server login starts only inside
                // onCompleted, once the profile fields are known.
                GraphRequest request =
                        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity Response ", response.toString());

                                try {
                                    // Each getString throws when its key is absent, for example a
                                    // profile with no email. Fields after the missing one keep
                                    // their earlier values, and facebookLoginServer still runs
                                    // with whatever facebookId holds.
                                    facebookId = object.getString("id");
                                    nome = object.getString("name");
                                    email = object.getString("email");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                progBar.setVisibility(View.VISIBLE);

                                facebookLoginServer(facebookId);
                            }
                        });
                Log.d("LoginActiviy", "HERE");

                Bundle parameters = new Bundle();
                // Only id, name and email are read back; the other requested fields are ignored.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("LoginActiviy", "LOGIN CANCELED");
                // Logging out on cancel or error leaves no current AccessToken for
                // checkMaintenance to replay on a later start.
                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("LoginActiviy", exception.toString());

                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });



        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An outdated app never sends a request; it only shows the toast.
                if(!getAppVersion()){
                    Toast.makeText(LoginActivity.this, "Atualize seu aplicativo para prosseguir.", Toast.LENGTH_LONG).show();
                }else{
                    // The button stays disabled until login's success, failure or error handler
                    // enables it again, which blocks duplicate submissions.
                    login_btn.setEnabled(false);
                    progBar.setVisibility(View.VISIBLE);
                    login(username.getText().toString().trim(), password.getText().toString().trim());
                }

            }
        });
        cadastreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no current token, any stale Facebook session is cleared before the result is
        // forwarded. Forwarding it is what triggers onSuccess, onCancel or onError above.
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d("LOGIN OUT...", "****************************");
        } else {
            LoginManager.getInstance().logOut();
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for the account linked to a Facebook id, sending facebookId and deviceId as
     * raw query values. An HTTP or network error means no usable account, and the error listener
     * then tries to register one.
     */
    private void facebookLoginServer(String facebookId) {
        RequestQueue requestQueue = Global.getRequestQueue(LoginActivity.this);

        Global.needReload = true;
        String u = Global.host + "/loginFacebook?facebookId=" + facebookId + "&deviceId=" + Global.deviceId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jObject = null;

                        try {
                            Log.d("*******", "*********");
                            jObject = new JSONObject(response);
                            String status = jObject.getString("status");
                            // The "user" object is read before the status check, so a response
                            // without it goes to the catch block, which only hides the progress
                            // bar, whatever the status.
                            JSONObject newUser = jObject.getJSONObject("user");
                            if(status.equals("OK")){
                                Log.d("USER", jObject.getJSONObject("user").toString());

                                Global.jsonUser = newUser.toString();
                                Log.d("JSON_USER", Global.jsonUser);

                                User user = new User(newUser.getString("name"), newUser.getString("email"), newUser.getString("city"), newUser.getString("password"));
                                user.setProfile_image(newUser.getString("profile_image"));
                                Global.user = user;
                                // Volley's StringRequest reads a body with no declared charset as
                                // ISO-8859-1. Turning the name back into those bytes and decoding
                                // them as UTF-8 repairs it; for example, "Ã©" becomes "é".
                                Global.user.setName(new String(user.getName().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));

                                // Only an account with a non-empty email opens MainActivity.
                                // groupList is cleared first, and finish keeps this screen out of
                                // the back stack.
                                if(Global.user.getEmail() != null && !Global.user.getEmail().equals("")){
                                    Global.groupList.clear();
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    Toast.makeText(LoginActivity.this, "Usuário e/ou senha incorretos", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // Any status other than "OK" is shown as the email being already
                                // used by a password account.
                                Toast.makeText(LoginActivity.this, "Email do facebook já está sendo utilizado em uma conta. Tente acessar pelo email e senha.", Toast.LENGTH_LONG).show();
                            }

                            Log.d("*******", "*********");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progBar.setVisibility(View.INVISIBLE);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each profile field the Graph callback filled is copied into Global for later
                // registration.
                if(email != ""){
                    Global.email_to_register = email;
                }
                if(nome != ""){
                    Global.name_to_register = nome;
                }
                if(facebookId != ""){
                    Global.facebook_to_register = facebookId;
                }
                // When both name and email are known, the account is created and the lookup
                // retried. Otherwise, with no Facebook id either, the user is sent to the
                // registration screen. In both of those non-register cases the Facebook session is
                // logged out. For example, a token replayed by checkMaintenance sets only
                // facebookId, so it just logs out.
                if(email != "" && nome != ""){
                    postUser();
                }else{
                    if(facebookId == ""){
                        Toast.makeText(LoginActivity.this, "Não foi possível logar com o facebook. Faça seu cadastro.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        startActivity(intent);
                    }
                    if (LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });

        requestQueue.add(stringRequest);


    }
    /**
     * Registers a Facebook user by POSTing the Graph name and email, Global.currentCity, an empty
     * password and the Facebook id. On status "OK" it calls facebookLoginServer again, which now
     * finds the new account.
     */
    private void postUser(){
        RequestQueue requestQueue = Global.getRequestQueue(LoginActivity.this);
        String url = Global.host+ "/user";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{
                            // Same ISO-8859-1 to UTF-8 repair as in facebookLoginServer, applied
                            // to the whole body before parsing.
                            byte[] data = response.getBytes(StandardCharsets.ISO_8859_1);
                            String response_read = new String(data, StandardCharsets.UTF_8);

                        Log.d("RESPONSE: ", response_read);
                        JSONObject jsonObject = new JSONObject(response_read);
                        String status = jsonObject.getString("status");
                        if(status.equals("OK")){
                            Toast.makeText(LoginActivity.this, "Usuário cadastrado com sucesso!", Toast.LENGTH_LONG).show();
                            facebookLoginServer(facebookId);
                        }else{
                            Log.d("POST USER: ", "Fail");
                            Toast.makeText(LoginActivity.this, "FAIL", Toast.LENGTH_LONG).show();
                        }

                        // Reached after either status. A JSONException skips it and leaves the
                        // progress bar showing.
                        progBar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "Houve um problema em nosso sistema. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                progBar.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            public String getBodyContentType(){
                // Matches the encoding Volley uses by default for getParams, so names with accents
                // reach the server as UTF-8.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("name", nome);
                params.put("email", email);
                params.put("city", Global.currentCity);
                params.put("password", "");
                params.put("facebookId", facebookId);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
    /**
     * Returns true when the installed versionName, parsed as a float, is at least
     * Global.versionRequired. For example, "1.5" against 1.5 passes and "1.4" against 1.5 fails.
     * If the package lookup fails, v stays "" and Float.valueOf throws NumberFormatException.
     */
    private boolean getAppVersion(){
        boolean retorno = false;
        String v = "";
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("VERSIONS", "Actual: " +  Float.valueOf(v) + " - Minimum: " + Global.versionRequired);
        if(Float.valueOf(v) < Global.versionRequired){
            retorno = false;
        }else{
            retorno = true;
        }
        return retorno;
    }
    /**
     * Queries the server's maintenance flag for Android. Status "OK" means maintenance, and any
     * other status allows the automatic logins. The error listener does nothing, so with no
     * connection neither automatic login runs and the screen waits for manual input.
     */
    private void checkMaintenance() {
        RequestQueue requestQueue = Global.getRequestQueue(LoginActivity.this);
        String url = Global.host + "/atualizando?system=android";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jObject = null;
                        try {
                            byte[] data = response.getBytes(StandardCharsets.ISO_8859_1);
                            String response_read = new String(data, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", response_read);
                            jObject = new JSONObject(response_read);
                            String status = jObject.getString("status");
                            if (status.equals("OK")) {
                                Intent intent = new Intent(LoginActivity.this, ManutencaoActivity.class);
                                // CLEAR_TOP plus finish leaves the maintenance screen without this
                                // activity behind it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                // The one automatic login, from what login() stored, once the
                                // server has said that it is not in maintenance.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                String user = prefs.getString("u", "");
                                String pass = prefs.getString("p", "");

                                if(user != null){
                                    if(!user.equals("")){
                                        progBar.setVisibility(View.VISIBLE);

                                        // new String uses the platform default charset, the same
                                        // one login's getBytes used when encoding, so the stored
                                        // text comes back as typed.
                                        String u_l = new String (Base64.decode(user, Base64.DEFAULT));
                                        String p_l = new String (Base64.decode(pass, Base64.DEFAULT));



                                        // Unlike the button path, login_btn is not disabled here,
                                        // though login's handlers still enable it when done.
                                        login(u_l, p_l);
                                    }
                                }

                                // Both automatic logins can start if stored credentials and a
                                // Facebook token both exist. facebookId is set so
                                // facebookLoginServer's error path sees a known id, while nome and
                                // email stay empty.
                                if(AccessToken.getCurrentAccessToken() != null){
                                    progBar.setVisibility(View.VISIBLE);
                                    facebookId = AccessToken.getCurrentAccessToken().getUserId();
                                    facebookLoginServer(AccessToken.getCurrentAccessToken().getUserId());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
        };

        requestQueue.add(stringRequest);
    }
    /**
     * Posts the credentials with the device token and, on status "OK", fills Global.user and opens
     * MainActivity. Callers pass trimmed text from the fields, or the values decoded from
     * preferences.
     */
    private void login(final String username, final String password){
        RequestQueue requestQueue = Global.getRequestQueue(LoginActivity.this);
        // The credentials go in the body: a query string is kept in server and proxy logs.
        String url = Global.host+ "/login";

        Global.needReload = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("******* RESPONSE ******", response);
                    String status = jsonObject.getString("status");
                    Log.d("SATYS", status);
                    if(status.equals("OK")){
                        // Only the success branch reads "user"; other statuses are expected to
                        // carry an "error" object instead.
                        JSONObject newUser = jsonObject.getJSONObject("user");

                        Log.d("******* LOGIN OK ******", status);

                        Global.jsonUser = newUser.toString();
                        Log.d("JSON_USER", Global.jsonUser);

                        User user = new User(newUser.getString("name"), newUser.getString("email"), newUser.getString("city"), newUser.getString("password"));
                        user.setProfile_image(newUser.getString("profile_image"));

                        Global.user = user;

                        // Repairs a UTF-8 name that was decoded as ISO-8859-1, as in
                        // facebookLoginServer.
                        byte[] data_user = user.getName().getBytes(StandardCharsets.ISO_8859_1);
                        String read_name = new String(data_user, StandardCharsets.UTF_8);
                        Global.user.setName(read_name);

                        // Guarda as credenciais para o login automático
                        if(user.getEmail() != null && !user.getEmail().equals("")){
                            // commit writes synchronously, so the credentials are saved before
                            // finish. They are stored only when the returned account has an email,
                            // and are the values the user entered, not those the server returned.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

                            String u_l = Base64.encodeToString(username.getBytes(), Base64.DEFAULT);
                            String p_l = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

                            editor.putString("u", u_l);
                            editor.putString("p", p_l);
                            editor.commit();
                            Global.groupList.clear();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        // The server's message is repaired the same way before it is shown. If
                        // "error" or "message" is missing, the catch block takes over.
                        JSONObject error = jsonObject.getJSONObject("error");
                        byte[] data = error.getString("message").getBytes(StandardCharsets.ISO_8859_1);
                        String response_read = new String(data, StandardCharsets.UTF_8);
                        Toast.makeText(LoginActivity.this, response_read, Toast.LENGTH_LONG).show();
                        progBar.setVisibility(View.INVISIBLE);
                    }

                    // Reached after both status branches. An "OK" response with an empty email
                    // therefore enables the button but leaves the progress bar visible and stays
                    // on this screen.
                    login_btn.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progBar.setVisibility(View.INVISIBLE);
                    login_btn.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error ends here, with the screen reset for another try.
                Toast.makeText(LoginActivity.this, "Problema na conexão.", Toast.LENGTH_LONG).show();
                progBar.setVisibility(View.INVISIBLE);
                login_btn.setEnabled(true);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", username);
                params.put("password", password);
                // String.valueOf turns a null token into the text "null" instead of throwing.
                params.put("deviceId", String.valueOf(Global.deviceId));
                return params;
            }
        };

        requestQueue.add(stringRequest);

    }
}
