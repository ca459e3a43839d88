package com.norrevex.car_expenses.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ReviewUtils {

    public static void vote(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norrevex.car_expenses"));
        activity.startActivity(browserIntent);
    }
}
