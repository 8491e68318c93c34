/*
 * Creates a group: it fills a spinner with leagues from the server, lets the user attach an
 * optional photo and an optional password, validates the form and posts the group. onCreate wires
 * the views, starts the asynchronous league fetch and initialises the AWS client that uploads rely
 * on. Picking a photo goes through onActivityResult, which writes a PNG into the cache and passes
 * it to uploadImage, whose listener stores the photo address in imageGroupUrl. The submit button
 * is disabled while a request or upload runs and re-enabled when it ends or fails, and criarGrupo
 * sends whatever imageGroupUrl holds at that moment.
 */
package com.zenrerix.bolaoapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriarGrupoActivity extends AppCompatActivity {

    EditText senha, nome;
    /**
     * Filled by getLeagues in the same order as the spinner items, so a spinner position is also
     * an index into this list.
     */
    ArrayList<League> leaguesArray;
    Spinner spinner;
    Button btn, colocarFotoBtn;
    Switch senha_switch;
    ProgressBar progressBar;
    ImageView foto;
    /**
     * Address of the uploaded photo; empty until an upload reaches COMPLETED, and each later
     * completed upload replaces it.
     */
    String imageGroupUrl = "";

    // Intent
    Intent captureIntent;
    static final int cameraData = 0;
    /**
     * Last decoded pick; recycled before the next pick is decoded, so only one full-size decoded
     * pick is held at a time.
     */
    Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_grupo);

        senha_switch = findViewById(R.id.senha_switch);
        senha = findViewById(R.id.senha_bolao_criar);
        nome = findViewById(R.id.nome_campeonato);
        progressBar = findViewById(R.id.progressBar);
        btn = findViewById(R.id.registerGroupBtn);
        spinner = findViewById(R.id.campeonato_bolao);
        colocarFotoBtn = findViewById(R.id.colocarFoto);
        foto = findViewById(R.id.imageView10);
        leaguesArray = new ArrayList<>();

        captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        setTitle("Criar Liga");

        AWSMobileClient awsMobileClient = AWSMobileClient.getInstance();

        // Must run before any upload, because uploadImage reads the configuration and credentials
        // provider from this same singleton.
        awsMobileClient.initialize(this).execute();

        // The fetch is asynchronous, so the spinner has no items until the response arrives and
        // criarGrupo must not run before that.
        getLeagues();
        // Verify if have Permission to access the Gallery
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }


        // The password field stays disabled until the switch is turned on; the switch listener
        // below toggles it.
        senha.setEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        colocarFotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirFoto();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        senha_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner's selected league name; null while the league list is not loaded.
                Log.d("Campeonato Selected", String.valueOf(spinner.getSelectedItem()));

                // Turning the switch off also clears the field, and both getParams methods check
                // the switch too, so a public group never sends a typed password.
                if(senha_switch.isChecked()){
                    senha.setEnabled(true);
                    int color = Color.parseColor("#acacac");
                    senha.setHintTextColor(color);
                }else{
                    senha.setText("");
                    senha.setEnabled(false);
                    int color = Color.parseColor("#dedede");
                    senha.setHintTextColor(color);
                }

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validating so a second tap cannot queue another POST; on a valid
                // form criarGrupo's callbacks re-enable it.
                btn.setEnabled(false);
                if(checkForm().equals("")){
                    criarGrupo();
                }else{
                    // checkForm is called again only for its message; it reads just the fields, so
                    // it repeats the first answer.
                    Toast.makeText(CriarGrupoActivity.this, checkForm(), Toast.LENGTH_SHORT).show();
                    btn.setEnabled(true);
                }
            }
        });

    }

    /**
     * Asks for any app that returns an openable image; the result arrives in onActivityResult
     * under request code 1.
     */
    public void abrirFoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 123 matches the storage request in onCreate; the answer is not acted on, so a
        // refusal shows up only when the MediaStore insert returns null.
        switch (requestCode) {
            case 123: {
                return;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled; a cancelled pick leaves the
        // preview, bmp and imageGroupUrl unchanged.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            InputStream image_stream = null;
            try {
                if(bmp!=null){
                    bmp.recycle();
                }
                image_stream = getContentResolver().openInputStream(data.getData());
                bmp = BitmapFactory.decodeStream(image_stream);
                // Inserts a copy into MediaStore, so every pick adds a gallery entry. Where the
                // insert fails (e.g. storage permission denied) the preview reads the pick itself.
                Uri imageUri = getImageUri(this, bmp);
                Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri != null ? imageUri : data.getData());
                foto.setImageBitmap(image);
                // A fixed cache file name, so each pick overwrites the file written for the
                // previous one.
                File file = new File(getCacheDir(), "name");
                file.createNewFile();

//Convert bitmap to byte array
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 80 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
                // Size is measured on the PNG written to disk, not on the picked file; for example
                // 6,291,456 bytes gives 6291456 / 1024 / 1024 = 6.0 MB.
                double fileSizeInMB = file.length() / 1024.0 / 1024.0;


                // An oversized image is not uploaded, so imageGroupUrl keeps its earlier value
                // even though the preview already shows the new pick.
                if (fileSizeInMB > 5){
                    Toast.makeText(this, "A imagem deve ser menor que 5MB!", Toast.LENGTH_LONG).show();
                }else{
                    uploadImage(file);
                }

                Log.d("FOTO HERE", "FOTOO");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // Closed in finally so the picked stream is released whether decoding and writing
                // succeed or throw.
                if (image_stream != null) {
                    try {
                        image_stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Saves the bitmap to MediaStore under the title "Title" and returns the Uri of the new entry,
     * or null when the insert fails.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path != null ? Uri.parse(path) : null;
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    /**
     * Builds 18 characters from a 36-character alphabet; nextFloat lies in [0, 1), so the index
     * stays in 0..35, e.g. 0.5 * 36 = 18 picks 'S'.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    /**
     * Uploads the file under a fresh random key ending in .png; with upload(key, file) the bucket
     * comes from the AWS configuration passed to the builder.
     */
    void uploadImage(File img){
        final String randomName = getSaltString();
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(
                        randomName+".png",
                        img);

        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED sets the address; randomName is final so the listener builds the
                // address from the same key that was uploaded.
                if (TransferState.COMPLETED == state) {
                    imageGroupUrl = "https://s3-sa-east-1.amazonaws.com/bolaoapp-bucket/"+randomName+".png";
                    btn.setEnabled(true);
                    btn.setText("Prosseguir");
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Every progress event disables the button, so the group cannot be posted
                // mid-upload; COMPLETED or onError enables it again.
                btn.setEnabled(false);
                btn.setText("Carregando Imagem...");
                // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. A zero total gives NaN or
                // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE; the value is
                // only logged.
                float percentDonef = ((float)bytesCurrent / (float)bytesTotal) * 100;
                int percentDone = (int)percentDonef;

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.d("ERROR: ", ex.getMessage());
                // A failed upload enables the button without touching imageGroupUrl, so the group
                // can still be posted with no photo or an earlier one.
                btn.setEnabled(true);
                btn.setText("Prosseguir...");
            }

        });

        uploadObserver.getState();

        Log.d("YourActivity", "Bytes Transferred: " + uploadObserver.getBytesTransferred());
        Log.d("YourActivity", "Bytes Total: " + uploadObserver.getBytesTotal());
    }

    /**
     * Returns an empty string when the form is valid, else the first failing message. Checks run
     * in order, so a 36-character name reports the length error, and trimming makes a name of only
     * spaces count as empty.
     */
    private String checkForm(){

        final String nameCamp = nome.getText().toString().trim();
        final String senhaCamp = senha.getText().toString().trim();

        // Trimmed names of up to 35 characters pass this check.
        if(nameCamp.length() > 35) {
            return "Nome do bolão deve ter menos de 35 caracteres.";
        }else if(nameCamp.equals("")) {
            return "Nome do bolão é obrigatório.";
        }else if(senha_switch.isChecked() && senhaCamp.equals("")) {
            return "Senha é obrigatória para bolões privados.";
        }else{
            return "";
        }

    }

    /**
     * GET /leagues. Each league is added to leaguesArray and to the spinner list in the same loop.
     * That keeps spinner position i equal to leaguesArray index i, which criarGrupo relies on.
     */
    private void getLeagues() {
        //our custom volley request
        RequestQueue requestQueue = Global.getRequestQueue(this);
        String url = Global.host+"/leagues";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Turns the Volley string back into bytes with ISO-8859-1 and decodes
                            // them as UTF-8, so accented league names arrive intact when Volley
                            // decoded the body as ISO-8859-1.
                            byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                            String responseUTF8 = new String(bytes, StandardCharsets.UTF_8);
                            JSONObject jsonResponse = new JSONObject(responseUTF8);
                            String status = jsonResponse.getString("status");
                            // A status other than OK leaves the spinner empty and shows no
                            // message.
                            if(status.equals("OK")){
                                JSONArray results = jsonResponse.getJSONArray("leagues");
                                ArrayList<String> spinnerArray = new ArrayList<String>();

                                for (int i = 0; i < results.length(); i++) {
                                    // Each field uses a strict getter, so a missing or mistyped
                                    // key throws JSONException and shows the error toast; leagues
                                    // added before it remain in leaguesArray, but the adapter is
                                    // never set.
                                    League leagueG = new League(results.getJSONObject(i).getInt("id"));


                                    leagueG.setName(results.getJSONObject(i).getString("name"));
                                    leagueG.setIsActive(results.getJSONObject(i).getInt("isActive"));
                                    leagueG.setLeague_id(results.getJSONObject(i).getInt("league_id"));
                                    leagueG.setSeason(results.getJSONObject(i).getInt("season"));



                                    spinnerArray.add(leagueG.getName());
                                    leaguesArray.add(leagueG);

                                }

                                String[] spin_data = spinnerArray.toArray(new String[0]);



                                ArrayAdapter<String> adapter =
                                        new ArrayAdapter(getBaseContext(), android.R.layout.simple_spinner_item, spin_data);

                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter selects the first league, which criarGrupo
                                // then sends unless the user picks another.
                                spinner.setAdapter(adapter);

                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CriarGrupoActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(CriarGrupoActivity.this, "Erro no servidor. Tente novamente mais tarde", Toast.LENGTH_LONG).show();
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams(){

                final String senha_final;
                if (senha_switch.isChecked()) {
                    senha_final = senha.getText().toString().trim();
                }else{
                    senha_final = "";
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", nome.getText().toString().trim());
                params.put("password", senha_final);
                return params;
            }

            // The User header carries Global.jsonUser, the same header criarGrupo sends.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String>  params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }


        };

        requestQueue.add(stringRequest);
    }

    private void criarGrupo(){
        // Shown until the server answers; each callback below hides it and enables the button
        // again.
        progressBar.setVisibility(View.VISIBLE);
        //our custom volley request
        RequestQueue requestQueue = Global.getRequestQueue(this);
        String url = Global.host+"/group";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same ISO-8859-1 to UTF-8 re-decode as in getLeagues, done before
                            // logging and parsing.
                            byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                            String responseUTF8 = new String(bytes, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", responseUTF8);
                            JSONObject jsonResponse = new JSONObject(responseUTF8);
                            String status = jsonResponse.getString("status");
                            if(status.equals("OK")){
                                // Sets Global.needReload before closing the screen; only an OK
                                // status closes it, other answers leave the form for another try.
                                Global.needReload = true;
                                Toast.makeText(CriarGrupoActivity.this, "Grupo criado com sucesso!", Toast.LENGTH_LONG).show();
                                finish();
                            }else{
                                Toast.makeText(CriarGrupoActivity.this, "Erro ao criar grupo. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                            }
                            progressBar.setVisibility(View.GONE);
                            btn.setEnabled(true);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CriarGrupoActivity.this, "Erro ao criar grupo. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            btn.setEnabled(true);
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(CriarGrupoActivity.this, "Network Error", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        btn.setEnabled(true);
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams(){

                final String senha_final;
                if (senha_switch.isChecked()) {
                    senha_final = senha.getText().toString().trim();
                }else{
                    senha_final = "";
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", nome.getText().toString().trim());
                params.put("password", senha_final);
                // Requires the league list to be loaded, since the spinner position is used
                // directly as the index into leaguesArray.
                params.put("league", ""+ leaguesArray.get(spinner.getSelectedItemPosition()).getId());
                // Empty when no upload has completed, so the group is created without a photo
                // address.
                params.put("image_url", imageGroupUrl);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String>  params = new HashMap<String, String>();
                params.put("User", Global.jsonUser);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }


        };

        requestQueue.add(postRequest);
    }
}
