// Stand-in for the Amazon S3 client interface: only the calls the app makes.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

public interface AmazonS3 {

    void putObject(PutObjectRequest request);

    S3Object getObject(GetObjectRequest request);
}
