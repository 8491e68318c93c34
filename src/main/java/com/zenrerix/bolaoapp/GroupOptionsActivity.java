/*
 * Shows details and actions for the group in Global.selectedGroup and lets the user leave it or,
 * when the user owns it, delete it or change its password. onCreate fills the text fields and
 * shows owner-only controls by comparing the group's idOwner with the user's email; the options
 * menu adds share, messages and delete entries. Leaving and deleting each ask for confirmation
 * first. Then exitGroup or deleteGroup sends a request with the user header through the shared
 * Volley queue. On a status of "OK" the user goes back to MainActivity with the screens above it
 * cleared, and any other answer shows an error toast.
 */
package com.zenrerix.bolaoapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOptionsActivity extends AppCompatActivity {

    Button sairBtn, deletar_btn, alterar_btn;
    TextView nome, id, criador, participantes, tipo, instructions;
    private ShareActionProvider mShareActionProvider;
    /**
     * Holds the last URL-encoded group id; deleteGroup overwrites it before each request.
     */
    String id_encoded = "";
    Menu menu_global;

    /**
     * Counts taps on the owner field since the screen was created, and goes back to 0 on every
     * fifth tap.
     */
    int clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_options);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Global.selectedGroup must already be set here, since it is read with no null check.
        getSupportActionBar().setTitle(Global.selectedGroup.getName());

        clicks = 0;

        nome = (TextView) findViewById(R.id.group_name);
        id = (TextView) findViewById(R.id.group_id);
        criador = (TextView) findViewById(R.id.group_criador);
        participantes = (TextView) findViewById(R.id.group_participantes);
        tipo = (TextView) findViewById(R.id.group_tipo);
        sairBtn = (Button) findViewById(R.id.sair_btn);
        deletar_btn = (Button) findViewById(R.id.deletar_btn);
        alterar_btn = (Button) findViewById(R.id.alterar_senha_btn);
        instructions = (TextView) findViewById(R.id.textViewInst);

        // Owner-only controls start hidden and are shown below only when the ownership check
        // matches.
        deletar_btn.setVisibility(View.GONE);
        alterar_btn.setVisibility(View.GONE);

        nome.setText(Global.selectedGroup.getName());
        id.setText(Global.selectedGroup.getId());
        criador.setText(Global.selectedGroup.getIdOwner());
        // Prefixing "" turns the int into text; passing the int alone would make setText read it
        // as a string resource id.
        participantes.setText("" + Global.selectedGroup.getNumberParticipants());

        // Only the exact value "publico" counts as public, and a null value would throw here.
        if(Global.selectedGroup.getIsPublic().equals("publico")){
            tipo.setText("Público");
        }else{
            tipo.setText("Privado");
        }

        instructions.setVisibility(View.GONE);
        // Ownership is plain string equality between idOwner and the user's email, so any
        // difference in case or spacing treats the owner as a regular member.
        if(Global.selectedGroup.getIdOwner().equals(Global.user.getEmail())){
            deletar_btn.setVisibility(View.VISIBLE);
            alterar_btn.setVisibility(View.VISIBLE);
            instructions.setVisibility(View.VISIBLE);
        }

        // Runs after the owner check so it can override it: an owner of a public group sees the
        // delete button and the instructions but no password button, and a non-owner of any group
        // sees only the exit button.
        if(Global.selectedGroup.getIsPublic().equals("publico")){
            alterar_btn.setVisibility(View.GONE);
        }

        alterar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GroupOptionsActivity.this, ChangePasswordActivity.class);
                startActivity(i);
            }
        });

        // Five taps on the owner field open the chat
        criador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
                // Testing for equality works because clicks is reset at once, so taps 5, 10, 15
                // and so on each open the chat.
                if(clicks == 5){
                    clicks = 0;
                    Intent i = new Intent(GroupOptionsActivity.this, ChatActivity.class);
                    startActivity(i);
                }
            }
        });

        deletar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(GroupOptionsActivity.this);
                alertdialogbuilder.setCancelable(true);
                alertdialogbuilder.setTitle("Deletar Grupo");
                alertdialogbuilder.setMessage("Tem certeza que deseja deletar este grupo? Esta ação não é reversível");
                alertdialogbuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; cancelling the dialog or pressing NÃO
                        // sends no request.
                        deleteGroup();
                    }
                });

                alertdialogbuilder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only shows a message; no request is sent.
                        Toast.makeText(getApplicationContext(),
                                "Nenhum grupo foi deletado.", Toast.LENGTH_SHORT).show();
                    }
                });

                AlertDialog alertDialog = alertdialogbuilder.create();
                alertDialog.show();

            }
        });

        sairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(GroupOptionsActivity.this);
                alertdialogbuilder.setCancelable(true);
                alertdialogbuilder.setTitle("Sair do Grupo");
                alertdialogbuilder.setMessage("Tem certeza que deseja sair deste grupo?");
                alertdialogbuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks the server to remove the user from the group; the screen changes
                        // only if the reply status is "OK".
                        exitGroup();
                    }
                });

                alertdialogbuilder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(),
                                "Você permanece no grupo.", Toast.LENGTH_SHORT).show();
                    }
                });

                AlertDialog alertDialog = alertdialogbuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu_global = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // Both menu resources go into the same Menu, so findItem below finds items from either
        // file.
        getMenuInflater().inflate(R.menu.group_options_menu, menu);

        MenuItem delete_option = menu.findItem(R.id.action_delete);

        // Get the MenuItem for the share action item
        MenuItem actionItem = menu.findItem(R.id.menu_share);

        // Repeats the owner check from onCreate so only the owner sees the delete entry.
        if(Global.selectedGroup.getIdOwner().equals(Global.user.getEmail())){
            delete_option.setVisible(true);
        }else{
            delete_option.setVisible(false);
        }

        // Get the provider and hold onto it to set/change the share intent.
        mShareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);
        // Must come after the provider lookup, because setShareIntent calls a method on
        // mShareActionProvider.
        setShareIntent();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean canDelete = false;

        if(Global.selectedGroup.getIdOwner().equals(Global.user.getEmail())){
            canDelete = true;
        }

        // Opens the same chat screen as the owner-field tap gesture, with no ownership check.
        if (id == R.id.action_mensagens) {
            Log.d("MENSAGENS","MENSAGENS");
            Intent i = new Intent(GroupOptionsActivity.this, ChatActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_delete) {
            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(GroupOptionsActivity.this);
            alertdialogbuilder.setCancelable(true);
            alertdialogbuilder.setTitle("Deletar Grupo");
            alertdialogbuilder.setMessage("Tem certeza que deseja deletar este grupo? Esta ação não é reversível");
            alertdialogbuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // needReload is set as soon as the delete request is queued, before any reply,
                    // and only on this menu path; the delete button in onCreate leaves it
                    // unchanged.
                    deleteGroup();
                    Global.needReload = true;
                }
            });

            alertdialogbuilder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(),
                            "Nenhum grupo foi deletado.", Toast.LENGTH_SHORT).show();
                }
            });

            AlertDialog alertDialog = alertdialogbuilder.create();
            alertDialog.show();

            if(canDelete){
                Log.d("CAN DELETE","CAN DELETE");
            }else{
                Log.d("CAN'T DELETE","CAN'T DELETE");
            }
            return true;
        }

        // Any other item, including the home button, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain-text ACTION_SEND intent that includes the group name, so any app that accepts
     * text can receive the share.
     */
    private void setShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Participe deste bolão "+ Global.selectedGroup.getName()+" no aplicativo. https://play.google.com/store/apps/details?id=com.zenrerix.bolaoapp");
        // Make sure the provider knows
        // it should work with that Intent.
        mShareActionProvider.setShareIntent(shareIntent);
    }

    @Override
    public boolean onSupportNavigateUp(){
        //Called when the up button is pressed; closes this activity.
        finish();
        return true;
    }

    /**
     * Sends a form-encoded POST with the group id and the user header; the "status" field of the
     * JSON reply decides the outcome.
     */
    private void exitGroup(){
        RequestQueue queue = Global.getRequestQueue(this);
        String url = Global.host + "/group/exit";
        StringRequest postRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            // Uses the same byte round trip as getMessages: it recovers the raw
                            // bytes from Volley's ISO-8859-1 decoding and reads them as UTF-8.
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String uft8_response = new String(byte_response, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ",uft8_response);

                            JSONObject postObj = new JSONObject(uft8_response);
                            String status = postObj.getString("status");

                            // Any status other than exactly "OK" counts as a failure; a reply with
                            // no "status" key throws, and that exception is only logged, with no
                            // toast.
                            if(status.equals("OK")){
                                Toast.makeText(GroupOptionsActivity.this,
                                        "Você saiu deste grupo.", Toast.LENGTH_LONG).show();
                                Intent i = new Intent(GroupOptionsActivity.this, MainActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already on the
                                // back stack, every activity above it, this one included, is
                                // finished, so Back does not return to a group the user has left.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                Toast.makeText(GroupOptionsActivity.this,
                                        "Problema ao sair o grupo. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Volley sends connection failures and HTTP error statuses here alike.
                        Toast.makeText(GroupOptionsActivity.this,
                                "Network Error", Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            // Volley form-encodes this map into the POST body, giving for example id_group=abc.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("id_group", Global.selectedGroup.getId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }

            // Declares the body format that matches how the getParams map is encoded.
            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);
    }

    /**
     * Sends DELETE to /group/ followed by the URL-encoded group id, with the user header; success
     * and failure are handled as in exitGroup, with different messages.
     */
    private void deleteGroup(){
        RequestQueue queue = Global.getRequestQueue(this);

        try {
            // URLEncoder uses form encoding: an id of "grupo 1" becomes "grupo+1" and "a/b"
            // becomes "a%2Fb", so the id stays a single path segment. Java always supports
            // "utf-8", so the catch is there only to handle the checked exception.
            id_encoded = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = Global.host + "/group/" + id_encoded;
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE,url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            byte[] byte_response = response.getBytes(StandardCharsets.ISO_8859_1);
                            String uft8_response = new String(byte_response, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ",uft8_response);

                            JSONObject postObj = new JSONObject(uft8_response);
                            String status = postObj.getString("status");

                            // As in exitGroup, only "OK" leads back to MainActivity; any other
                            // status shows the failure toast.
                            if(status.equals("OK")){
                                Toast.makeText(GroupOptionsActivity.this,
                                        "Grupo deletado com sucesso.", Toast.LENGTH_LONG).show();
                                Intent i = new Intent(GroupOptionsActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                Toast.makeText(GroupOptionsActivity.this,
                                        "Problema ao deletar o grupo. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(GroupOptionsActivity.this,
                                "Network Error", Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        queue.add(stringRequest);
    }

}
