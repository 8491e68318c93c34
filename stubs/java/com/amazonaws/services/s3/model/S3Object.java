// Stand-in for an Amazon S3 object: its content as a stream read from the local S3 replacement.
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class S3Object {

    private final InputStream content;

    public S3Object(InputStream content) {
        this.content = content;
    }

    public InputStream getObjectContent() {
        return content;
    }
}
