/*
 * Reports whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException from that lookup means it is not installed.
 */
package com.norrevex.car_expenses.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Flags 0 asks for no extra info, because only whether the lookup succeeds matters.
            pm.getPackageInfo(packagename, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
