// Stand-in for the AWS mobile configuration: the S3 bucket and region read from res/raw/awsconfiguration.json
// ({"S3TransferUtility":{"Default":{"Bucket":...,"Region":...}}}).
package com.amazonaws.mobile.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AWSConfiguration {

    private final String bucket;
    private final String region;

    public AWSConfiguration(Context context) {
        int id = context.getResources().getIdentifier("awsconfiguration", "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // Only the S3TransferUtility Default section is read, and the rest of the file is
            // dropped, unlike the SDK configuration, which keeps the whole JSON.
            JSONObject s3 = json.getJSONObject("S3TransferUtility").getJSONObject("Default");
            bucket = s3.getString("Bucket");
            region = s3.getString("Region");
        } catch (IOException | org.json.JSONException e) {
            throw new RuntimeException("awsconfiguration.json unreadable", e);
        }
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }
}
