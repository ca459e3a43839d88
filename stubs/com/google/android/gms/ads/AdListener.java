/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service is not rebuilt here). Only the
 * callback that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
