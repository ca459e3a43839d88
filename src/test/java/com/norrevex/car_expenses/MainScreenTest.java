/*
 * Starts MainActivity on a fresh database and checks the main window: the first-run guide, the
 * per-month record lists of the current car, the car switcher in the action bar, the service
 * reminder, back handling, the settings pages and the rebuild on a "db-updated" broadcast. Test
 * data goes in through raw SQL on the database Room opened, so rows exist without any screen, and
 * start() runs the activity only afterwards. Texts are read back by walking view trees, so checks
 * match on shown strings rather than on adapter internals.
 */
package com.norrevex.car_expenses;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.arch.core.executor.testing.InstantTaskExecutorRule;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.norrevex.car_expenses.activity.ActivityAddFuel;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.fragment.FragmentMainFuel;
import com.norrevex.car_expenses.fragment.FragmentSettingCars;
import com.norrevex.car_expenses.fragment.FragmentSettingsApp;
import com.norrevex.car_expenses.utils.Consts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // Room's LiveData queries run at once on the calling thread.
    @Rule
    public InstantTaskExecutorRule instantTaskExecutorRule = new InstantTaskExecutorRule();

    @Before
    public void setUp() {
        // Each test begins from a reinitialised database, so the seeded "My car 1" is the only car
        // unless twoCarsWithRecords adds another.
        CarRoomDB.reinitInstance(RuntimeEnvironment.getApplication());
    }


    /** Car 2 beside the first car, and for each car refuels, a service and a repair. */
    private void twoCarsWithRecords() {
        // Car 2 is inserted with an explicit id so that the refuel, service and repair rows below
        // can point at it.
        sql("insert into r_car (id, name, actual) values (?, ?, 1)", 2, "Van");
        // Service kind 100 repeats every 10000 distance units or 12 months, and both cars'
        // services refer to it.
        sql("insert into r_dictionary_service_activity (id, name, repeat_distance, repeat_month) values (?, ?, ?, ?)", 100, "Oil change", 10000, 12);
        // Car 1 gets refuels on 10 and 25 January and 5 February 2024, car 2 one on 1 March 2024;
        // the month arguments are zero-based.
        refuel(1, 10000, 2024, 0, 10);
        refuel(1, 10500, 2024, 0, 25);
        refuel(1, 11000, 2024, 1, 5);
        refuel(2, 500, 2024, 2, 1);
        sql("insert into r_service (dictionary_service_activity_id, cost_detail, cost_work, info, odometer, created, car_id) values (100, 30, 20, 'synthetic', 10200, ?, 1)", date(2024, 0, 15));
        sql("insert into r_service (dictionary_service_activity_id, cost_detail, cost_work, info, odometer, created, car_id) values (100, 30, 20, '', 600, ?, 2)", date(2024, 2, 2));
        sql("insert into r_repair (name, cost_detail, cost_work, info, odometer, other, created, car_id) values ('Brake pads', 50, 40, '', 11100, 0, ?, 1)", date(2024, 1, 10));
        sql("insert into r_repair (name, cost_detail, cost_work, info, odometer, other, created, car_id) values ('Wipers', 15, 0, '', 650, 1, ?, 2)", date(2024, 2, 3));
    }

    private void refuel(long car, long odometer, int year, int month, int day) {
        // Every refuel is 40 units at 1.5 per unit and a full tank; only car, odometer and date
        // vary.
        sql("insert into r_refuel (odometer, price_per_volume, volume, created, car_id, is_full) values (?, 1.5, 40, ?, ?, 1)", odometer, date(year, month, day), car);
    }

    private static long date(int year, int month, int day) {
        // Midnight local time of the given day in milliseconds, with a zero-based month:
        // date(2024, 1, 5) is 5 February 2024.
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }

    private static void sql(String sql, Object... args) {
        // Writes straight to Room's underlying SQLite database, bypassing the DAOs and entity
        // builders.
        CarRoomDB.getInstance().getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() {
        // Built without an intent and without visible(); the activity goes through resume, then
        // idle() lets its posted work, such as dialogs, run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** Texts of the list's rows, e.g. month headers and odometers. */
    private static List<String> texts(View view) {
        // Collects depth first the text of each TextView whose own visibility is VISIBLE; a
        // visible text inside a hidden parent is still included.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static Spinner carList(View view) {
        // Depth-first search that returns the first Spinner found, which in the decor view is the
        // action bar's car list, or null if there is none.
        if (view instanceof Spinner) return (Spinner) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner s = carList(((ViewGroup) view).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    @Test
    public void freshAppShowsManualDialog() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A fresh install shows the quick guide dialog on start.
        assertEquals("Quick guide", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void freshAppFuelTabShowsNoRecords() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fuel_no_records).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_fuel_history)).getAdapter().getItemCount());
    }

    @Test
    public void tabsListCurrentCarsRecordsByMonth() {
        twoCarsWithRecords();
        MainActivity activity = start();
        // The adapter holds 3 refuel rows plus 2 month headers, 5 items in all.
        RecyclerView fuel = activity.findViewById(R.id.rv_fuel_history);
        // February: 1 refuel, January: 2 refuels, each month under its header. Car 2's refuel is not listed.
        assertEquals(5, fuel.getAdapter().getItemCount());
        List<String> fuelTexts = texts(fuel);
        assertTrue(fuelTexts.toString(), fuelTexts.contains("February 2024") && fuelTexts.contains("January 2024"));
        assertFalse(fuelTexts.contains("March 2024"));

        // Page 2 lists services and repairs; car 2's repair "Wipers" must not show.
        pager(activity).setCurrentItem(2);
        idle();
        List<String> all = texts(pager(activity));
        assertTrue(all.toString(), all.contains("Oil change") && all.contains("Brake pads"));
        assertFalse(all.contains("Wipers"));
    }

    @Test
    public void actionBarListsTwoCarsAndPickingOtherShowsItsRecords() {
        twoCarsWithRecords();
        MainActivity activity = start();
        Spinner cars = carList(activity.getWindow().getDecorView());
        assertEquals(2, cars.getAdapter().getCount());
        assertEquals("My car 1", cars.getAdapter().getItem(0));
        assertEquals("Van", cars.getAdapter().getItem(1));

        // Choosing navigation index 1 makes car 2 current, and the fuel list then shows only its
        // March refuel.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(Long.valueOf(2), UserSettings.actualCarId);
        List<String> fuelTexts = texts(activity.findViewById(R.id.rv_fuel_history));
        assertTrue(fuelTexts.toString(), fuelTexts.contains("March 2024"));
        assertFalse(fuelTexts.contains("January 2024"));
    }

    @Test
    public void dueServiceShowsReminder() {
        twoCarsWithRecords();
        // With the guide flag off, the latest dialog on start is the service reminder rather than
        // the guide; commit() writes at once, so the flag is set before start().
        App.getSharedPref().edit().putBoolean("dialog_manual", false).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Services due", shadowOf(dialog).getTitle().toString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Oil change"));
    }

    @Test
    public void backOnMainShowsExitToast() {
        MainActivity activity = start();
        // The first back press on the main window only warns with a toast and leaves the activity
        // open.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsOpensTwoPagesAndBackReturnsToMain() {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        idle();
        // Settings replaces the three main pages with two, cars and app settings; back restores
        // the three main pages with a fuel fragment whose view exists.
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals("Cars", pager(activity).getAdapter().getPageTitle(0));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentSettingCars && f.isAdded()));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentSettingsApp && f.isAdded()));

        activity.onBackPressed();
        idle();
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals("Fuel", pager(activity).getAdapter().getPageTitle(0));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentMainFuel && f.getView() != null));
    }

    @Test
    public void addButtonStartsAddFuelWithRequestCode() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_add_fuel).performClick();
        // The add button starts the fuel screen for a result with the fuel request code, which the
        // test reads from the shadow.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityAddFuel.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Consts.ACTIVITY_REQUEST_CODE_FUEL, started.requestCode);
    }

    @Test
    public void dbUpdatedRebuildsTheWindow() {
        MainActivity activity = start();
        // The 1 May 2024 refuel is written after start, so only the broadcast can make the window
        // rebuild and show it.
        refuel(1, 1000, 2024, 4, 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("db-updated"));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_fuel_no_records).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.rv_fuel_history)).contains("May 2024"));
    }
}
