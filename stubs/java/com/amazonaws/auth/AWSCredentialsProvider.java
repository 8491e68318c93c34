// Stand-in for the AWS credentials provider: there is no AWS sign-in here, so it carries no credentials.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
