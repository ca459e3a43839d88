/*
 * Drives the refuel screens under Robolectric: ActivityAddFuel for adding, editing, repeating and
 * deleting records, and ActivityStatFuel for totals, month and station figures, the consumption
 * graph and a date interval. Before each test, setUp rebuilds the database singleton and stores
 * one price row; every refuel made by insertRefuel points to that row, so the statistics count all
 * of them under one station. Each UI action is followed by idle(), because work queued on the main
 * looper has not run until the looper is drained. Assertions then read through the same CarRoomDB
 * instance the activities use.
 */
package com.norrevex.car_expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.norrevex.car_expenses.activity.ActivityAddFuel;
import com.norrevex.car_expenses.activity.ActivityDictFuelPricesByStationsAdd;
import com.norrevex.car_expenses.activity.ActivityStatFuel;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.savvi.rangedatepicker.CalendarCellView;
import com.savvi.rangedatepicker.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {

    private Context ctx;
    private CarRoomDB db;
    /**
     * Id of the price row stored in setUp; insertRefuel links each refuel to it.
     */
    private Long priceId;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Keeps the instance returned for this test's application, so test writes and activity
        // reads go through one object.
        db = CarRoomDB.reinitInstance(ctx);
        UserSettings.ads = false;
        // Runs before any activity is built; afterwards the tests take UserSettings.actualCarId as
        // the car for every record they insert and count.
        UserSettings.init();
        // a price of a seeded station and fuel type, as the stations dictionary would hold it
        priceId = db.fuelPricesByStationDao().insert(FuelPricesByStation.builder()
                .dictionaryFuelStationId(db.dictionaryFuelStationDao().getByName("Shell").getId())
                .dictionaryFuelTypeId(db.dictionaryFuelTypeDao().getAllOrderBySort().get(0).getId())
                .price(new BigDecimal("50.00")).edited(new Date()).build());
    }

    private static void idle() {
        // Without this, text watchers, dialogs and activity results posted by the screens would
        // not have happened when the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityAddFuel open(Intent intent) {
        // setup() creates, starts and resumes the activity, and visible() attaches its window so
        // the views take clicks and touches; the full-tank touch depends on the field's real right
        // edge.
        ActivityAddFuel a = Robolectric.buildActivity(ActivityAddFuel.class, intent).setup().visible().get();
        idle();
        return a;
    }

    private static void type(EditText et, String text) {
        // Focuses the field first, as typing would, then drains the looper so anything the change
        // triggers, such as the total price, is already computed.
        et.requestFocus();
        et.setText(text);
        idle();
    }

    private Refuel insertRefuel(long odometer, Date created, String volume) {
        // Stores a full-tank refuel at 50.00 per unit and copies the generated id onto the object,
        // so tests can reopen or reload it by id.
        Refuel r = Refuel.builder().carId(UserSettings.actualCarId).odometer(odometer).created(created)
                .volume(new BigDecimal(volume)).pricePerVolume(new BigDecimal("50.00"))
                .fuelPricesByStationId(priceId).isFull(true).build();
        r.setId(db.refuelDao().insert(r));
        return r;
    }

    private static Date day(int y, int m, int d) {
        // The month is counted from 1 and shifted to GregorianCalendar's 0-based month, so day(y,
        // 2, 10) is the tenth of the second month, always at 12:00.
        return new GregorianCalendar(y, m - 1, d, 12, 0).getTime();
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is already closed fails here, so a message counts only while it is still
        // shown.
        assertTrue(d.isShowing());
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void addRefuel_withNewStationPriceVolumeOdometerAndFullTank_isSaved() {
        ActivityAddFuel a = open(new Intent(ctx, ActivityAddFuel.class));
        Spinner stations = a.findViewById(R.id.s_add_fuel_station);
        stations.setSelection(0); // "new record" opens the station price screen
        idle();
        // Selecting the first entry started the price screen; receiveResult needs that same intent
        // to deliver the answer.
        Intent addStation = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityDictFuelPricesByStationsAdd.class.getName(), addStation.getComponent().getClassName());
        // that screen saves a price and returns its id: the new price is chosen
        long newPriceId = db.fuelPricesByStationDao().insert(FuelPricesByStation.builder()
                .dictionaryFuelStationId(db.dictionaryFuelStationDao().getByName("Lukoil").getId())
                .dictionaryFuelTypeId(db.dictionaryFuelTypeDao().getAllOrderBySort().get(0).getId())
                .price(new BigDecimal("55.00")).edited(new Date()).build());
        // Answers as the price screen would, with RESULT_OK and the new row's id under "id"; the
        // activity then selects that price.
        shadowOf(a).receiveResult(addStation, Activity.RESULT_OK, new Intent().putExtra("id", newPriceId));
        idle();
        assertTrue(stations.getSelectedItem().toString().startsWith("Lukoil"));
        assertEquals("55.00", ((EditText) a.findViewById(R.id.et_add_fuel_price_per_unit)).getText().toString());
        type(a.findViewById(R.id.etServiceOdometer), "10500");
        EditText units = a.findViewById(R.id.et_add_fuel_units);
        type(units, "20");
        // Total = volume × unit price = 20 × 55.00 = 1100.00, filled in without typing into the
        // total field.
        assertEquals("1100.00", ((EditText) a.findViewById(R.id.et_add_fuel_price)).getText().toString());
        // a tap on the tank icon at the right end of the volume field marks a full tank
        units.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, units.getRight() - 2, 5, 0));
        // The label is the only on-screen sign of a full tank; getIsFull below checks that the
        // flag reached the saved row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_refuel_up_to_full_tank).getVisibility());

        a.findViewById(R.id.btn_add_fuel_ok).performClick();
        idle();

        assertTrue(a.isFinishing());
        List<Refuel> all = db.refuelDao().getAllOrderByOdometer(UserSettings.actualCarId);
        assertEquals(1, all.size());
        Refuel r = all.get(0);
        assertEquals(Long.valueOf(10500), r.getOdometer());
        // compareTo ignores scale, so a stored 20.00 equals 20 here, which assertEquals on the
        // BigDecimals would not accept.
        assertEquals(0, new BigDecimal("20").compareTo(r.getVolume()));
        assertEquals(0, new BigDecimal("55").compareTo(r.getPricePerVolume()));
        assertEquals(Long.valueOf(newPriceId), r.getFuelPricesByStationId());
        assertTrue(r.getIsFull());
    }

    @Test
    public void addRefuel_lowerOdometerThanAnEarlierRecord_showsWarningAndIsNotSaved() {
        // Dated ten days back with a higher odometer, so a newer entry at 9000 runs backwards
        // against it.
        Refuel earlier = insertRefuel(10000, new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000), "40");
        ActivityAddFuel a = open(new Intent(ctx, ActivityAddFuel.class));
        type(a.findViewById(R.id.etServiceOdometer), "9000");
        type(a.findViewById(R.id.et_add_fuel_units), "20");

        a.findViewById(R.id.btn_add_fuel_ok).performClick();
        idle();

        // The warning names both readings: the earlier record's 10000 and the typed 9000.
        assertTrue(latestMessage().contains(String.valueOf(earlier.getOdometer())));
        assertTrue(latestMessage().contains("greater than the 9000"));
        assertFalse(a.isFinishing());
        assertEquals(Long.valueOf(1), db.refuelDao().getCount(UserSettings.actualCarId));
    }

    @Test
    public void addRefuel_emptyOdometer_isRefused() {
        ActivityAddFuel a = open(new Intent(ctx, ActivityAddFuel.class));
        type(a.findViewById(R.id.et_add_fuel_units), "20");
        // a lone "." while typing an amount is no number yet
        type(a.findViewById(R.id.et_add_fuel_price), ".");

        a.findViewById(R.id.btn_add_fuel_ok).performClick();
        idle();

        // The odometer is never typed and the price holds only a dot; the save is refused with the
        // general incorrect-value message, and no row is written.
        assertEquals(ctx.getString(R.string.incorrect_field_value), latestMessage());
        assertFalse(a.isFinishing());
        assertEquals(Long.valueOf(0), db.refuelDao().getCount(UserSettings.actualCarId));
    }

    @Test
    public void editRepeatAndDelete_fromTheRecordsScreenIntent() {
        Refuel r = insertRefuel(10000, day(2024, 1, 10), "40");
        // The "id" extra opens a stored record; the edit, repeat and delete steps below each run a
        // fresh activity on this same intent.
        Intent edit = new Intent(ctx, ActivityAddFuel.class).putExtra("id", r.getId());

        // edit: change the volume
        ActivityAddFuel a = open(edit);
        EditText units = a.findViewById(R.id.et_add_fuel_units);
        assertEquals("40.00", units.getText().toString());
        type(units, "30");
        a.findViewById(R.id.btn_add_fuel_ok).performClick();
        idle();
        assertEquals(0, new BigDecimal("30").compareTo(db.refuelDao().getById(r.getId()).getVolume()));

        // repeat: a new record today with the odometer typed in the dialog
        a = open(edit);
        // Repeat asks only for an odometer; the other values come from the opened record, whose
        // volume is now 30.
        shadowOf(a).clickMenuItem(R.id.action_repeat);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_refuel_repeat_odometer)).setText("10600");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Refuel> all = db.refuelDao().getAllOrderByOdometer(UserSettings.actualCarId);
        assertEquals(2, all.size());
        // The list runs highest odometer first, so the repeated 10600 comes before 10000; the
        // source row keeps its 10000.
        assertEquals(Long.valueOf(10600), all.get(0).getOdometer());
        assertEquals(0, new BigDecimal("30").compareTo(all.get(0).getVolume()));
        assertEquals(Long.valueOf(10000), db.refuelDao().getById(r.getId()).getOdometer());

        // delete the first record after confirming
        a = open(edit);
        shadowOf(a).clickMenuItem(R.id.action_delete);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertNull(db.refuelDao().getById(r.getId()));
        assertEquals(Long.valueOf(1), db.refuelDao().getCount(UserSettings.actualCarId));
    }

    private ActivityStatFuel openStat(Intent intent) {
        ActivityStatFuel a = Robolectric.buildActivity(ActivityStatFuel.class, intent).setup().visible().get();
        idle();
        return a;
    }

    /**
     * Four refuels 500 distance units apart, two in each of two months, each 40 units at 50.00:
     * 160 units and 8000.00 in total.
     */
    private void insertFourRefuels() {
        insertRefuel(10000, day(2024, 1, 10), "40");
        insertRefuel(10500, day(2024, 1, 25), "40");
        insertRefuel(11000, day(2024, 2, 10), "40");
        insertRefuel(11500, day(2024, 2, 25), "40");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void statistics_showMonthsStationsConsumptionAndGraph() {
        insertFourRefuels();
        ActivityStatFuel a = openStat(new Intent(ctx, ActivityStatFuel.class));

        assertEquals("160.0 " + com.norrevex.car_expenses.utils.VolumeUtils.getVolumeSymbol(), text(a.getWindow().getDecorView(), R.id.tv_total_units));
        // 160 units over 1500 + 1500 / 3 distance units
        assertEquals("8.00", text(a.getWindow().getDecorView(), R.id.tv_srednii_rashod));

        LinearLayout months = a.findViewById(R.id.ll_month_stat);
        // Child 0 is a year header with the year's count; child 1 holds that year's months,
        // collapsed until the header is tapped.
        View year = months.getChildAt(0);
        assertEquals("2024", text(year, R.id.tv_stat_month_date));
        assertEquals("4", text(year, R.id.tv_stat_month_count));
        ViewGroup yearMonths = (ViewGroup) months.getChildAt(1);
        assertEquals(View.GONE, yearMonths.getVisibility());
        year.performClick();
        assertEquals(View.VISIBLE, yearMonths.getVisibility());
        assertEquals(2, yearMonths.getChildCount());
        // Months run newest first, so the second month comes before the first.
        assertEquals("02.2024", text(yearMonths.getChildAt(0), R.id.tv_stat_month_date));

        View station = ((LinearLayout) a.findViewById(R.id.stat_azs)).getChildAt(0);
        assertEquals("Shell", text(station, R.id.adapter_stat_fuel_item_azs));
        assertEquals("4", text(station, R.id.adapter_stat_fuel_item_count));
        // 4 refuels × 40 units × 50.00 = 8000.00 for the one station.
        assertEquals("8000.00", text(station, R.id.adapter_stat_fuel_item_summ));

        a.findViewById(R.id.ll_srednii_rashod).performClick();
        idle();
        AlertDialog graph = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(graph.isShowing());
        assertTrue(((ViewGroup) graph.findViewById(R.id.ll_graph)).getChildAt(0) instanceof GraphView);
    }

    private static void collectCells(View v, List<CalendarCellView> out) {
        // Depth-first walk that collects the calendar cells in view order; the children of a cell
        // are not searched.
        if (v instanceof CalendarCellView) out.add((CalendarCellView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectCells(((ViewGroup) v).getChildAt(i), out);
    }

    private static CalendarCellView cell(List<CalendarCellView> cells, int nth, String dayOfMonth) {
        // Returns the nth matching cell, counted from 0; nth drops only on a match, after the
        // comparison. With nth 1 and "1", the first match tests 1 == 0, fails and sets nth to 0;
        // the second match tests 0 == 0 and is returned.
        for (CalendarCellView c : cells)
            if (c.getDayOfMonthTextView().getText().toString().equals(dayOfMonth) && nth-- == 0) return c;
        throw new AssertionError("no day " + dayOfMonth);
    }

    @Test
    public void statistics_dateIntervalPickedInTheDialog_narrowsThem() {
        insertFourRefuels();
        ActivityStatFuel a = openStat(new Intent(ctx, ActivityStatFuel.class));
        shadowOf(a).clickMenuItem(R.id.action_dates);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CalendarPickerView picker = d.findViewById(R.id.calendar_view);
        List<CalendarCellView> cells = new ArrayList<>();
        collectCells(picker, cells);
        // months January and February 2024: pick 1 to 25 February
        cell(cells, 1, "1").performClick();
        cell(cells, 1, "25").performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming finishes this screen and starts a new one whose intent carries the interval;
        // openStat runs that intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(a.isFinishing());
        ActivityStatFuel narrowed = openStat(next);
        assertTrue(narrowed.getTitle().toString().endsWith("2024"));
        LinearLayout months = narrowed.findViewById(R.id.ll_month_stat);
        // Only the two refuels of the second month fall inside, so both the year count and the
        // station count drop to 2.
        assertEquals("2", text(months.getChildAt(0), R.id.tv_stat_month_count));
        assertEquals("2", text(((LinearLayout) narrowed.findViewById(R.id.stat_azs)).getChildAt(0), R.id.adapter_stat_fuel_item_count));
        // Distance within the interval: 11500 − 11000 = 500.
        assertEquals("500 " + com.norrevex.car_expenses.utils.DistanceUtils.getDistanceSymbol(), text(narrowed.getWindow().getDecorView(), R.id.vsego_distance));
    }
}
