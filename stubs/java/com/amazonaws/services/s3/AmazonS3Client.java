// Stand-in for the Amazon S3 client: S3 can't be reached here, so each object is a file ROOT/<bucket>/<key>,
// ROOT being the system property "s3stub.root" or <java.io.tmpdir>/s3stub.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AmazonS3Client implements AmazonS3 {

    public AmazonS3Client() {
    }

    /**
     * The credentials are ignored, and nothing is signed or sent.
     */
    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
    }

    private static File objectFile(String bucket, String key) {
        String root = System.getProperty("s3stub.root",
                new File(System.getProperty("java.io.tmpdir"), "s3stub").getPath());
        return new File(new File(root, bucket), key);
    }

    @Override
    public void putObject(PutObjectRequest request) {
        File target = objectFile(request.getBucketName(), request.getKey());
        try {
            target.getParentFile().mkdirs();
            Files.copy(request.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AmazonS3Exception("Could not store " + request.getKey() + ": " + e);
        }
    }

    @Override
    public S3Object getObject(GetObjectRequest request) {
        File file = objectFile(request.getBucketName(), request.getKey());
        try {
            // A missing file gives AmazonS3Exception as S3 does for an unknown key, but without
            // the SDK's status and error code.
            return new S3Object(new FileInputStream(file));
        } catch (IOException e) {
            throw new AmazonS3Exception("The specified key does not exist: " + request.getKey());
        }
    }
}
