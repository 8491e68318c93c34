// Stand-in for the AWS S3 transfer utility: upload copies the file on a background thread into the local S3
// replacement (the configured bucket) and reports IN_PROGRESS, progress, then COMPLETED (or onError) on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final AWSConfiguration configuration;
    private final AmazonS3 s3Client;

    private TransferUtility(AWSConfiguration configuration, AmazonS3 s3Client) {
        this.configuration = configuration;
        this.s3Client = s3Client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(final String key, final File file) {
        // Ids come from a counter that lives only in this process and starts at 1, and nothing is
        // persisted, unlike the SDK's transfer database.
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement(), file.length());
        final Handler main = new Handler(Looper.getMainLooper());
        final String bucket = configuration.getBucket();
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.state = TransferState.IN_PROGRESS;
                        if (observer.listener != null) {
                            observer.listener.onStateChanged(observer.id, TransferState.IN_PROGRESS);
                        }
                    }
                });
                try {
                    s3Client.putObject(new PutObjectRequest(bucket, key, file));
                    // Progress is reported only once, at the full size after the whole copy, where
                    // the SDK reports partial progress while bytes go out.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.bytesTransferred = observer.bytesTotal;
                            observer.state = TransferState.COMPLETED;
                            if (observer.listener != null) {
                                observer.listener.onProgressChanged(observer.id, observer.bytesTransferred, observer.bytesTotal);
                                observer.listener.onStateChanged(observer.id, TransferState.COMPLETED);
                            }
                        }
                    });
                } catch (final RuntimeException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.state = TransferState.FAILED;
                            if (observer.listener != null) {
                                observer.listener.onError(observer.id, e);
                            }
                        }
                    });
                }
            }
        }).start();
        return observer;
    }

    public static class Builder {

        private AWSConfiguration configuration;
        private AmazonS3 s3Client;

        /**
         * The context is ignored here, unlike the SDK's builder, which uses it to run transfers.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder s3Client(AmazonS3 s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(configuration, s3Client);
        }
    }
}
