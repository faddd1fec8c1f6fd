// Stand-in for the Crashlytics crash reporting kit (not served here): once Fabric has started it, it
// writes logged exceptions to the Android log instead of sending them to a server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static boolean sStarted;

    /** Called by Fabric.with. */
    public void start() {
        sStarted = true;
    }

    public static void logException(Throwable throwable) {
        if (sStarted) {
            Log.e("Crashlytics", "logged exception", throwable);
        }
    }
}
