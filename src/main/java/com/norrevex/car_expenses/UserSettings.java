/*
 * Keeps process-wide static settings: the selected car id and the ad and donation flags, read from
 * default SharedPreferences. It also shows UI that depends on them: a reminder dialog for due
 * services, an AdMob banner and a donation prompt. init must run after App.onCreate has set the
 * context and preferences, because every method here reads them through App. Switching cars
 * through updateActualCar stores the new id and re-runs the service reminder when the caller is an
 * Activity. The reminder and donation dialogs each save a "do not show" choice in preferences,
 * which later calls check.
 */
package com.norrevex.car_expenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.ServiceEmbedded;
import com.norrevex.car_expenses.utils.BillingAdsOffUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

public class UserSettings {

    /**
     * Id of the selected car. It is null until init or getActualCarId loads it, and it is 1 when
     * nothing is stored.
     */
    public static Long actualCarId;
    public static String odometr = "";
    /**
     * Day.month.year format used both for reminder rows and inside the reminder hash, so changing
     * the pattern changes every stored hash and makes dismissed reminders appear again.
     */
    public static SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd.MM.yyyy");
    public static boolean isDonateAppExists; //app donated ever
    public static boolean isDonateItemAdsFree; //no ads item purchased
    /**
     * Set to true by init only when no donation flag is set and there is more than one refuel;
     * loadAdmob still checks the donation flags itself.
     */
    public static boolean ads = false; //show ads?

    /**
     * Loads the car id and donation flags from preferences and decides whether ads are shown. The
     * refuel count is a synchronous query on the calling thread.
     */
    public static void init() {
        CarRoomDB.getInstance(App.getContext());
        actualCarId = App.getSharedPref().getLong("actualCarId", 1L);
        isDonateAppExists = App.getSharedPref().getBoolean("donate", false);
        isDonateItemAdsFree = App.getSharedPref().getBoolean("donate_item_ads_free", false);
        if (!isDonateAppExists && !isDonateItemAdsFree) {
            // Example: with 0 or 1 refuels ads stays false, and with 2 it becomes true. Nothing
            // here sets it back to false.
            if (CarRoomDB.getInstance(App.getContext()).refuelDao().getCount() > 1)
                ads = true;
        }
    }

    /**
     * Reads the car's services once and shows a dialog listing those that are due, unless the same
     * due list was dismissed before. act must implement LifecycleOwner for the cast below to
     * succeed.
     */
    public static void showServicesNotificationAsync(Activity act) {
        try {
            LiveData<List<ServiceEmbedded>> serviceObservable = CarRoomDB.getInstance().serviceDao().getAllEmbededLive(actualCarId);
            serviceObservable.observe((LifecycleOwner) act, new Observer<List<ServiceEmbedded>>() {
                @Override
                public void onChanged(final List<ServiceEmbedded> allServices) {
                    // Removing the observer on the first emission makes the live query a one-shot
                    // read, so later database changes do not open the dialog again.
                    serviceObservable.removeObserver(this);
                    String inflater = Context.LAYOUT_INFLATER_SERVICE;
                    LayoutInflater li = (LayoutInflater) act.getSystemService(inflater);
                    View dialogView = li.inflate(R.layout.dialog_notify_to, null);
                    LinearLayout llItems = dialogView.findViewById(R.id.ll_dialog_notify_to_items);
                    // Latest odometer reading for the car, used as the threshold for
                    // distance-based reminders below.
                    Integer maxOdometr = CarRoomDB.getInstance().odometerDao().getLastOdometerValue(actualCarId);
                    // Lombok @Data generates the getters and setters used below, as well as equals
                    // and hashCode.
                    @Data
                    class ServiceNotificationItem {
                        private Long nextOdometer;
                        private Date nextDate;
                        private String name;
                        /**
                         * One line per item in the change-detection string; a missing odometer or
                         * date adds the text null. Example: an item due at 15000 with no date,
                         * named Oil, gives "15000nullOil\n".
                         */
                        String getHash() {
                            return nextOdometer +
                                    ((nextDate == null) ? null : SDF_DATE.format(nextDate)) +
                                    name +
                                    "\n";
                        }
                    }
                    List<ServiceNotificationItem> notifyTos = new ArrayList<>();
                    // Keeps one entry per activity id. The first ServiceEmbedded of each type, in
                    // the DAO's order, is the one used; later ones of that type are skipped.
                    final Set<Long> addedTypes = new HashSet<>();
                    for (ServiceEmbedded se : allServices) {
                        if (addedTypes.contains(se.getActivity().getId()))
                            continue;
                        ServiceNotificationItem ntInfo = new ServiceNotificationItem();
                        ntInfo.setName(se.getActivity().getName());
                        // A null or zero interval means no date-based reminder for that type.
                        // Example: repeatMonth 6 moves the service's creation time forward six
                        // calendar months.
                        if (se.getActivity().getRepeatMonth() != null && se.getActivity().getRepeatMonth() != 0) {
                            Calendar c = Calendar.getInstance();
                            c.setTime(se.getService().getCreated());
                            c.add(Calendar.MONTH, se.getActivity().getRepeatMonth().intValue());
                            ntInfo.setNextDate(c.getTime());
                        }
                        if (se.getActivity().getRepeatDistance() != null && se.getActivity().getRepeatDistance() != 0) {
                            // Example: a service at odometer 10000 with repeatDistance 5000 gives
                            // a next odometer of 15000.
                            ntInfo.setNextOdometer(se.getService().getOdometer() + se.getActivity().getRepeatDistance());
                        }
                        addedTypes.add(se.getActivity().getId());
                        // An item is due when its next date has passed or the latest odometer has
                        // reached its next reading. With maxOdometr 15000, the 15000 item above is
                        // due.
                        if ((ntInfo.getNextDate() != null && (new Date()).after(ntInfo.getNextDate()))
                                || (ntInfo.getNextOdometer() != null && ntInfo.getNextOdometer() <= maxOdometr))
                            notifyTos.add(ntInfo);
                    }
                    String currentHashStr = "";
                    for (ServiceNotificationItem ntInfo : notifyTos)
                        currentHashStr += ntInfo.getHash();
                    // Reduces the due list to an int so it fits in preferences. The list is still
                    // in DAO order here, so the same items in another order give a different hash.
                    int currentHash = currentHashStr.hashCode();

                    // Stored per car, so dismissing reminders for one car does not hide another
                    // car's. The value is -1 when nothing was ever dismissed.
                    int lastNotifiedHash = App.getSharedPref().getInt("hash_napominanie_to" + actualCarId, -1);
                    // The dialog shows when something is due and the list differs from the one
                    // last dismissed. Pressing OK stores nothing, so the same list appears again
                    // on the next call.
                    if (notifyTos.size() > 0 && currentHash != lastNotifiedHash) {
                        // Orders by next odometer when both items have one, otherwise by next date
                        // when both have one; any other pair counts as equal.
                        Collections.sort(notifyTos, new Comparator<ServiceNotificationItem>() {
                            public int compare(ServiceNotificationItem lt, ServiceNotificationItem rt) {
                                if (lt.getNextOdometer() != null && rt.getNextOdometer() != null)
                                    return lt.getNextOdometer().compareTo(rt.getNextOdometer());
                                if (lt.getNextDate() != null && rt.getNextDate() != null)
                                    return lt.getNextDate().compareTo(rt.getNextDate());
                                return 0;
                            }
                        });

                        for (ServiceNotificationItem n : notifyTos) {
                            // Rows are inflated against llItems for their layout params but
                            // attached by addView. A missing or non-positive odometer and a
                            // missing date each show as a dash.
                            final View itemView = li.inflate(R.layout.item_next_to, llItems, false);
                            ((TextView) itemView.findViewById(R.id.tv_service_name)).setText(n.getName());
                            ((TextView) itemView.findViewById(R.id.tv_service_when)).setText(n.getNextOdometer() != null && n.getNextOdometer() > 0 ? "" + n.getNextOdometer() : "-");
                            ((TextView) itemView.findViewById(R.id.tv_service_date)).setText(n.getNextDate() != null ? SDF_DATE.format(n.getNextDate()) : " -");
                            llItems.addView(itemView);
                        }
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                act);
                        alert.setTitle(App.getContext().getResources().getString(R.string.title_service_notification));
                        alert.setView(dialogView);
                        alert.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                        // Saves the current hash for this car, so this exact due list stays hidden
                        // until an item is added, removed or its due values change.
                        alert.setNeutralButton(R.string.do_not_show_again,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences.Editor ed = App.getSharedPref().edit();
                                        ed.putInt("hash_napominanie_to"+ actualCarId, currentHash);
                                        ed.commit();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                }
            });
        } catch (Throwable ex) {
            // Catches failures while the observer is set up, such as the LifecycleOwner cast;
            // onChanged runs later, outside this try.
            ex.printStackTrace();
        }
    }

    /**
     * Puts a smart banner into the view's admob_ll container when ads apply, and returns at once
     * if the view has no such container. With forWideScreenResized the container gets weight and
     * collapses when too short. Otherwise the banner is added only in portrait.
     */
    public static void loadAdmob(View view, final boolean forWideScreenResized) {
        final LinearLayout llAdmob = view.findViewById(R.id.admob_ll);
        if (llAdmob==null)
            return;

        // The donation flags are checked again here, even though init already took them into
        // account when setting ads.
        boolean showAds = !isDonateAppExists && !isDonateItemAdsFree && ads;
        if (!showAds) {
            // Without ads, the container is reset to wrap its content with no weight.
            llAdmob.setLayoutParams(new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            return;
        }

        try {
            // Requests from the listed test devices receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("17785D5026F34C3E806A8536C4518E1C")
                    .addTestDevice("402EACC9353A0CE8B78C470DD8A1F851")
                    .build();
            // Created with the application context, not with the context of the view that was
            // passed in.
            final AdView adView = new AdView(App.getContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(App.getContext().getResources().getString(R.string.admob_publisher_id));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Weight 1 lets the container take the leftover height before it is measured
                    // below.
                    if (forWideScreenResized)
                        llAdmob.setLayoutParams(new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1
                        ));
                    // Posting defers the check until after layout, so getHeight reflects the new
                    // weight.
                    llAdmob.post(() -> {
                        try {
                            if (forWideScreenResized) {
                                DisplayMetrics dMetrics = App.getContext().getResources().getDisplayMetrics();
                                // Converts pixels to dp using the vertical dpi. Example: 48 px at
                                // ydpi 320 is 24 dp, which rounds to at most 32, so the container
                                // collapses.
                                float height_dp = llAdmob.getHeight() / (dMetrics.ydpi / 160f);
                                // too little room for a banner: collapse the container
                                if (Math.round(height_dp) <= 32) {
                                    llAdmob.setLayoutParams(new LinearLayout.LayoutParams(
                                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0
                                    ));
                                } else {
                                    // The banner is attached only after it has loaded and only
                                    // when there is room, so an empty container takes no space.
                                    llAdmob.addView(adView);
                                }
                            } else {
                                // On the path without resizing, landscape gets no banner at all.
                                if (App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    llAdmob.addView(adView);
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    });
                }
            });
            adView.loadAd(adRequest);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the id on demand when init has not run. It returns the stored id, or 1 when none is
     * stored.
     */
    public static Long getActualCarId() {
        if (actualCarId == null) {
            actualCarId = App.getSharedPref().getLong("actualCarId", 1L);
        }
        return actualCarId;
    }

    /**
     * Returns true only when the new id differs from the current one; in that case the id is set
     * in memory and written with commit. Synchronized on the class, so two switches cannot
     * interleave the compare and the write.
     */
    public static synchronized boolean updateActualCar(Long newActualCarId, Context context) {
        boolean isChanged = !getActualCarId().equals(newActualCarId);
        if (isChanged) {
            actualCarId = newActualCarId;
            SharedPreferences.Editor ed = App.getSharedPref().edit();
            ed.putLong("actualCarId", newActualCarId);
            ed.commit();
            Log.i(UserSettings.class.getName(), "Update actualCar to" + newActualCarId);
        }
        // The reminder runs whenever an Activity is passed, whether or not the car changed; its
        // hash check keeps a dismissed list from appearing again.
        if (context != null && context instanceof Activity) {
            UserSettings.showServicesNotificationAsync((Activity) context);
        }
        return isChanged;
    }

    /**
     * Prompts for support once there are more than three refuels, unless a donation item is owned
     * or the prompt was turned off. The flags are read from preferences rather than from the
     * static fields, so a purchase saved since init counts.
     */
    public static void showDonateDialog(Activity act) {
        try {
            boolean isDonateItemPurchased = App.getSharedPref().getBoolean("donate", false);
            boolean isDonateItemAdFreePurchased = App.getSharedPref().getBoolean("donate_item_ads_free", false);
            boolean isNeedDonateDialog = App.getSharedPref().getBoolean("dialog_donate", true);
            if (isDonateItemPurchased || isDonateItemAdFreePurchased || !isNeedDonateDialog)
                return;
            // Example: with 3 refuels nothing shows; with 4 the dialog appears. The count is a
            // synchronous query on the calling thread.
            if (CarRoomDB.getInstance(act).refuelDao().getCount() > 3) {
                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater) act.getSystemService(inflater);
                View dialogView = li.inflate(R.layout.dialog_donate, null);
                CheckBox cbDoNotShow = dialogView.findViewById(R.id.cb_do_not_show);
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(App.getContext().getResources().getString(R.string.Podderjat_razrabotchika))
                        .setView(dialogView)
                        .setNegativeButton(App.getContext().getResources().getString(android.R.string.cancel), (dialog, which) -> {
                            // Cancel turns the prompt off only when the checkbox is ticked;
                            // otherwise the prompt can appear on the next call.
                            if (cbDoNotShow.isChecked()) {
                                SharedPreferences.Editor ed = App.getSharedPref().edit();
                                ed.putBoolean("dialog_donate", false);
                                ed.commit();
                            }
                        })
                        .setPositiveButton(R.string.Podderjat, (dialog, which) -> {
                            // Agreeing turns the prompt off before the purchase flow starts, so it
                            // stays off even if the purchase is not completed.
                            SharedPreferences.Editor ed = App.getSharedPref().edit();
                            ed.putBoolean("dialog_donate", false); //not ask again
                            ed.commit();
                            BillingAdsOffUtils.buy(act);
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Throwable t) {
            // Any failure here just skips the prompt.
            t.printStackTrace();
        }
    }

}
