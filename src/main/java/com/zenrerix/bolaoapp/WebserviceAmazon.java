/*
 * Runs one S3 operation on a background thread, chosen by mRequestType. Type 1 uploads the file at
 * path mParams; type 2 downloads the object with key mParams and decodes it into a Bitmap. The
 * outcome is "success" or the exception's text, and onPostExecute passes it to the callback set
 * through result(). result() must be called before execution, because onPostExecute calls the
 * callback unconditionally.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.InputStream;

public class WebserviceAmazon extends AsyncTask<Void,Void,Void> {

    WebServiceInterface<String, String> mInterface;

    /**
     * Stays "x" when mRequestType matches neither branch, and that value is what gets reported.
     */
    private String mResult = "x";

    private Context mContext;
    private String UserId;
    private String mParams;
    private int mRequestType;




    public WebserviceAmazon(Context context, String params, String userId, int requestType){
        this.mContext = context;
        this.mParams = params;
        this.mRequestType = requestType;
        UserId = userId;
    }

    public void result(WebServiceInterface<String, String> n) {
        mInterface = n;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            if(mRequestType==1){ //ADICIONAR ARQUIVO
                AmazonS3 s3Client = new AmazonS3Client();
                s3Client.putObject(new PutObjectRequest("bolaoapp-bucket", "imageName", new File(mParams)));
                mResult = "success";
            }

            if(mRequestType==2){ //GET IMAGE DO BUCKET

                AmazonS3 s3Client = new AmazonS3Client();
                S3Object object = s3Client.getObject(new GetObjectRequest("bolaoapp-bucket",mParams));
                byte[] bytes;
                // Try-with-resources closes the S3 content stream even if reading it fails.
                try (InputStream content = object.getObjectContent()) {
                    bytes = IOUtils.toByteArray(content);
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                mResult = "success";
            }



        }catch (Exception ex){
            // Any failure also reaches the callback through success(), carrying the exception's
            // text rather than "success".
            mResult = ex.toString();
            ex.printStackTrace();
        }

        Log.d("RESULTADO POST", mResult);

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mInterface.success(mResult);
    }



    public interface  WebServiceInterface<E,R>{
        void success(E result);

        void error(R result);
    }
}
