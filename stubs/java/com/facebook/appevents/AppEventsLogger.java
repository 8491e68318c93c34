// Stand-in for the Facebook app events logger: no Facebook service here; nothing is logged.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
