/*
 * Stand-in for the retired Firebase Crash reporting (a crash-report service is not rebuilt here):
 * report only logs the error.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
