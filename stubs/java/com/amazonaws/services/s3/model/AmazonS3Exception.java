// Stand-in for the Amazon S3 error: a missing object or a failed store in the local S3 replacement.
package com.amazonaws.services.s3.model;

public class AmazonS3Exception extends RuntimeException {

    public AmazonS3Exception(String message) {
        super(message);
    }
}
