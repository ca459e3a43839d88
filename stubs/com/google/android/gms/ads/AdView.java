/*
 * Stand-in for Google Mobile Ads' AdView: a plain banner that shows its unit id on a solid strip
 * and reports itself loaded. No ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        setText("Ad: " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setMinHeight((int) (adSize.getHeightDp() * getResources().getDisplayMetrics().density));
        if (adListener != null)
            new Handler(Looper.getMainLooper()).post(adListener::onAdLoaded);
    }
}
