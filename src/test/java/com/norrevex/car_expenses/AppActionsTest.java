/*
 * Robolectric tests that drive MainActivity's settings screen and a statistics screen the way a
 * user would. They check what becomes visible: started intents, toasts, permission requests,
 * dialogs, database rows and the ad view. setUp calls CarRoomDB.reinitInstance, sets ads off and
 * stores dialog_manual as false before each test. The helpers insert refuel rows and drain the
 * main looper, so work posted by clicks finishes before the asserts run.
 */
package com.norrevex.car_expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norrevex.car_expenses.activity.ActivityAuth;
import com.norrevex.car_expenses.activity.ActivityDictFuelPricesByStations;
import com.norrevex.car_expenses.activity.ActivityDictionaryServiceActivity;
import com.norrevex.car_expenses.activity.ActivityStatRepair;
import com.norrevex.car_expenses.activity.ActivityUnits;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.fragment.FragmentSettingsApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

/** The settings page's screens, SD copies, rate, remove ads, donate dialog and the ads banner, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {
    /**
     * The single permission that the SD export and import request, echoed back in the faked
     * permission results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        CarRoomDB.reinitInstance(RuntimeEnvironment.getApplication());
        UserSettings.ads = false;
        App.getSharedPref().edit().putBoolean("dialog_manual", false).commit();
    }

    /**
     * Every refuel is for car 1 and marked full, with volume 40 at 1.5 per unit; odometers run
     * 1000, 1500, 2000, and so on, 500 apart.
     */
    private void insertRefuels(int count) {
        for (int i = 0; i < count; i++)
            CarRoomDB.getInstance().refuelDao().insert(Refuel.builder().carId(1L).odometer(1000L + i * 500).created(new Date())
                    .pricePerVolume(new BigDecimal("1.5")).volume(new BigDecimal("40")).isFull(true).build());
    }

    private static void idle() {
        // Runs everything queued on the main looper, so dialogs, toasts and posted work are in
        // place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity switched to its settings window. */
    static MainActivity openSettingsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the settings item directly instead of opening the options menu first.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        idle();
        return activity;
    }

    private View settingsButton(MainActivity activity, int id) {
        // Looks inside the attached FragmentSettingsApp; get throws NoSuchElementException when no
        // such fragment is attached.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentSettingsApp).findFirst().get().getView().findViewById(id);
    }

    @Test
    public void exportThenImportBringsTheExportedRecordsBack() {
        insertRefuels(1);
        MainActivity activity = openSettingsPage();
        settingsButton(activity, R.id.btn_export_to_sd).performClick();
        // Without the permission, the export only requests it, with request code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result must show the no_permissions toast and write nothing.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // After the grant, the same callback with code 0 performs the export, and the copied file
        // on external storage must be non-empty.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.path_name) + "/auto").length() > 0);

        // Two more refuels after the export make 3 rows, so the import has to bring the count back
        // to the exported 1.
        insertRefuels(2);
        settingsButton(activity, R.id.btn_load_from_sd).performClick();
        idle();
        assertEquals(Long.valueOf(1), CarRoomDB.getInstance().refuelDao().getCount());
    }

    @Test
    public void settingsPageOpensItsScreens() {
        MainActivity activity = openSettingsPage();
        // buttons[i] must start screens[i]; the two arrays are paired by index.
        int[] buttons = {R.id.btnFuelPricesByStation, R.id.btnDictionaryServiceActivity, R.id.btn_units, R.id.btn_sign_in};
        Class<?>[] screens = {ActivityDictFuelPricesByStations.class, ActivityDictionaryServiceActivity.class, ActivityUnits.class, ActivityAuth.class};
        for (int i = 0; i < buttons.length; i++) {
            settingsButton(activity, buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = openSettingsPage();
        settingsButton(activity, R.id.btn_vote).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.norrevex.car_expenses", intent.getDataString());
    }

    @Test
    public void removeAdsReachesBillingAndStaysUnpaid() {
        insertRefuels(2);
        MainActivity activity = openSettingsPage();
        settingsButton(activity, R.id.btn_remove_add).performClick();
        idle();
        // The expected toast is the billing error text. No purchase completes, so the ad-free flag
        // stays false and ads stay on.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSettings.isDonateItemAdsFree);
        assertTrue(UserSettings.ads);
    }

    @Test
    public void donateDialogShowsAfterThreeRefuelsAndKeepsTheChoice() {
        // Four refuels are inserted before MainActivity starts, and the latest dialog must be the
        // donate dialog carrying its do-not-show checkbox.
        insertRefuels(4);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CheckBox doNotShow = dialog.findViewById(R.id.cb_do_not_show);
        assertNotNull(doNotShow);
        doNotShow.setChecked(true);
        // Ticking the box and pressing the negative button must store false under dialog_donate.
        // The getBoolean default of true makes the assert fail if the key was never written.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(App.getSharedPref().getBoolean("dialog_donate", true));
    }

    @Test
    public void withTwoRefuelsAndNoPurchaseTheScreensShowTheBanner() {
        insertRefuels(2);
        // init runs after the two inserts so it sees them; the first child of the banner slot must
        // then be an AdView.
        UserSettings.init();
        ActivityStatRepair stat = Robolectric.buildActivity(ActivityStatRepair.class).setup().get();
        idle();
        LinearLayout banner = stat.findViewById(R.id.admob_ll);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
