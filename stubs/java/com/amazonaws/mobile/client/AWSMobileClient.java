// Stand-in for the AWS mobile client: no AWS sign-in here; initialize reads res/raw/awsconfiguration.json
// and its credentials provider carries nothing.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient implements AWSCredentialsProvider {

    private static final AWSMobileClient instance = new AWSMobileClient();

    private AWSConfiguration configuration;

    public static AWSMobileClient getInstance() {
        return instance;
    }

    public InitializeBuilder initialize(final Context context) {
        return new InitializeBuilder(context);
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return this;
    }

    public class InitializeBuilder {

        private final Context context;

        InitializeBuilder(Context context) {
            this.context = context;
        }

        public void execute() {
            // Only the configuration is built, synchronously; no sign-in or credential setup
            // happens here as in the SDK.
            configuration = new AWSConfiguration(context);
        }
    }
}
