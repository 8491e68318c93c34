// Stand-in for the Facebook SDK: no Facebook service here; initializing does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
