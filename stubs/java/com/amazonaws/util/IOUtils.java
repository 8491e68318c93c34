// Stand-in for the AWS SDK's IOUtils: reads a stream to its end and closes it.
package com.amazonaws.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
