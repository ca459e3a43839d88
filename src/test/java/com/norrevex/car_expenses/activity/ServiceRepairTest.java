/*
 * Robolectric tests for service and repair records: they fill the add screens' fields, press the
 * save buttons or menu items, and read the results back through the DAOs or raw row counts. They
 * also open the service and repair statistics screens over rows inserted directly and check the
 * totals, the per-year and per-month rows and the list of next services. setUp gives each test a
 * new database with car 1 as the chosen car, and the localised oil-change name that the dictionary
 * lookups match. Clicks and dialog buttons are followed by idling the main looper, and the
 * statistics screens observe the database, so a row inserted after setup shows up after one more
 * idle.
 */
package com.norrevex.car_expenses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.arch.core.executor.testing.InstantTaskExecutorRule;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.utils.CurrencyUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/** Service and repair add/edit/delete and their statistics screens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRepairTest {
    // Room's LiveData queries run at once on the calling thread.
    @Rule
    public InstantTaskExecutorRule instantTaskExecutorRule = new InstantTaskExecutorRule();

    /**
     * Application context, used to build intents and read strings.
     */
    private Context ctx;
    /**
     * The database instance that setUp reinitialises; the tests reach the DAOs through it.
     */
    private CarRoomDB db;
    /**
     * Localised name of the oil-change kind; the dictionary holds it from the start, since
     * getByName(oil) must return a row.
     */
    private String oil;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = CarRoomDB.reinitInstance(ctx);
        // Static car selection; every row the tests insert uses carId 1 to match it.
        UserSettings.actualCarId = 1L;
        oil = ctx.getString(R.string.Motornoe_maslo_masl9nii_filtr);
    }


    private static Date day(int y, int m, int d) {
        // GregorianCalendar months count from zero, hence m - 1: day(2024, 2, 10) is 10 February
        // 2024 at local midnight.
        return new GregorianCalendar(y, m - 1, d).getTime();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Run the work the click queued, such as dialogs and saves, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmLatestDialog() {
        // Presses the positive button of the newest alert, which for the delete menu item is the
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String table) {
        // The table name is joined into the SQL as is; callers pass only the fixed names r_service
        // and r_repair.
        try (Cursor c = CarRoomDB.getReadableDatabase().query("select count(*) from " + table)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String money(String amount) {
        // Builds the text that the totals show: the amount, a space, then the currency symbol.
        return amount + " " + CurrencyUtils.getCurrencySymbol();
    }

    @Test
    public void serviceAddEditDelete() {
        ActivityAddService add = Robolectric.buildActivity(ActivityAddService.class, new Intent(ctx, ActivityAddService.class)).setup().get();
        AutoCompleteTextView kind = add.findViewById(R.id.acServiceActivityName);
        kind.setText(oil);
        // setText does not fire the item listener, so it is called directly with position 0, as if
        // the first suggestion were tapped.
        kind.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking the kind copies its repeat distance of 10000 into the period field.
        assertEquals("10000", text(add.getWindow().getDecorView(), R.id.etPeriodServiceDistance));
        type(add, R.id.etServiceOdometer, "12000");
        type(add, R.id.etServiceCostDetail, "45.5");
        type(add, R.id.etServiceCostWork, "20");
        type(add, R.id.etServiceInfo, "oil change");
        click(add, R.id.tvServiceDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month counts from zero: updateDate(2024, 1, 10) is 10 February, shown as
        // 10.02.2024 and saved as day(2024, 2, 10).
        picker.updateDate(2024, 1, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.02.2024", text(add.getWindow().getDecorView(), R.id.tvServiceDate));
        click(add, R.id.btn_add_service_ok);
        assertTrue(add.isFinishing());

        Service saved = db.serviceDao().getAll().get(0);
        assertEquals(Long.valueOf(12000), saved.getOdometer());
        // BigDecimal is compared with compareTo, since equals also compares scale.
        assertEquals(0, new BigDecimal("45.5").compareTo(saved.getCostDetail()));
        assertEquals(db.dictionaryServiceActivityDao().getByName(oil).getId(), saved.getDictionaryServiceActivityId());
        assertEquals(day(2024, 2, 10), saved.getCreated());

        // a card tap of the history list opens the record by its id
        Intent edit = new Intent(ctx, ActivityAddService.class);
        edit.putExtra("id", saved.getId());
        // Opening with the id extra loads the saved row into the fields.
        ActivityAddService editor = Robolectric.buildActivity(ActivityAddService.class, edit).setup().get();
        assertEquals("12000", text(editor.getWindow().getDecorView(), R.id.etServiceOdometer));
        assertEquals(oil, text(editor.getWindow().getDecorView(), R.id.acServiceActivityName));
        type(editor, R.id.etServiceCostWork, "30");
        click(editor, R.id.btn_add_service_ok);
        // Saving from the editor updates the same row instead of adding another.
        assertEquals(1, db.serviceDao().getAll().size());
        assertEquals(0, new BigDecimal("30").compareTo(db.serviceDao().getById(saved.getId()).getCostWork()));

        // A new editor on the same intent; the delete menu item asks first, and the row goes only
        // after the confirmation.
        ActivityAddService deleter = Robolectric.buildActivity(ActivityAddService.class, edit).setup().get();
        deleter.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        confirmLatestDialog();
        assertTrue(deleter.isFinishing());
        assertTrue(db.serviceDao().getAll().isEmpty());
    }

    @Test
    public void newServiceKindJoinsTheDictionary() {
        ActivityAddService add = Robolectric.buildActivity(ActivityAddService.class, new Intent(ctx, ActivityAddService.class)).setup().get();
        ((AutoCompleteTextView) add.findViewById(R.id.acServiceActivityName)).setText("Wheel alignment");
        type(add, R.id.etServiceOdometer, "5000");
        type(add, R.id.etServiceCostDetail, "10");
        type(add, R.id.etPeriodServiceDistance, "15000");
        type(add, R.id.etPeriodServiceTime, "6");
        click(add, R.id.btn_add_service_ok);

        // Saving adds the new kind, with both periods, and links the service to it.
        DictionaryServiceActivity kind = db.dictionaryServiceActivityDao().getByName("Wheel alignment");
        assertNotNull(kind);
        assertEquals(Long.valueOf(15000), kind.getRepeatDistance());
        assertEquals(Long.valueOf(6), kind.getRepeatMonth());
        assertEquals(kind.getId(), db.serviceDao().getAll().get(0).getDictionaryServiceActivityId());

        ActivityAddService next = Robolectric.buildActivity(ActivityAddService.class, new Intent(ctx, ActivityAddService.class)).setup().get();
        AutoCompleteTextView names = next.findViewById(R.id.acServiceActivityName);
        boolean offered = false;
        // Adapter items are compared by equals with the new name.
        for (int i = 0; i < names.getAdapter().getCount(); i++)
            offered |= "Wheel alignment".equals(names.getAdapter().getItem(i));
        assertTrue(offered);
        // The next form hints the last odometer, 5000, in parentheses.
        assertEquals("(5000)", ((EditText) next.findViewById(R.id.etServiceOdometer)).getHint().toString());
    }

    @Test
    public void outOfOrderOdometerShowsTheWarningAndSavesNothing() {
        // An earlier record at 20000 on 15 March 2024; the new one at 15000 has a later creation
        // time but a lower reading.
        db.serviceDao().insert(Service.builder().carId(1L).dictionaryServiceActivityId(3L).odometer(20000L)
                .costDetail(BigDecimal.TEN).costWork(BigDecimal.ZERO).created(day(2024, 3, 15)).build());
        ActivityAddService add = Robolectric.buildActivity(ActivityAddService.class, new Intent(ctx, ActivityAddService.class)).setup().get();
        ((AutoCompleteTextView) add.findViewById(R.id.acServiceActivityName)).setText(oil);
        type(add, R.id.etServiceOdometer, "15000");
        type(add, R.id.etServiceCostDetail, "10");
        click(add, R.id.btn_add_service_ok);

        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // The message's four arguments, in order: the older record's date, its odometer, the
        // entered odometer and the new record's date, with dates as dd.MM.yyyy HH:mm.
        String expected = add.getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_bolshe_znacheniya_vvedennogo_vami,
                f.format(day(2024, 3, 15)), "20000", "15000", f.format(add.service.getCreated()));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, shadowOf(warning).getMessage().toString());
        assertFalse(add.isFinishing());
        // Still only the earlier row: the warning blocks the save.
        assertEquals(1, count("r_service"));
    }

    @Test
    public void serviceWithoutOdometerIsRefused() {
        ActivityAddService add = Robolectric.buildActivity(ActivityAddService.class, new Intent(ctx, ActivityAddService.class)).setup().get();
        ((AutoCompleteTextView) add.findViewById(R.id.acServiceActivityName)).setText(oil);
        type(add, R.id.etServiceCostDetail, "10");
        click(add, R.id.btn_add_service_ok);
        // An empty odometer is refused with the incorrect-value alert, and nothing is written.
        assertEquals(add.getString(R.string.incorrect_field_value),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(add.isFinishing());
        assertEquals(0, count("r_service"));
    }

    @Test
    public void serviceStatisticsShowTotalsByMonthAndNextServices() {
        // a kind with a large id (ids are compared by value)
        Long plugs = db.dictionaryServiceActivityDao().insert(DictionaryServiceActivity.builder()
                .id(500L).name("Spark plugs LPG").repeatDistance(20000L).repeatMonth(12L).build());
        Long oilId = db.dictionaryServiceActivityDao().getByName(oil).getId();
        // Oil at 10000 costs 70 in March 2023, plugs at 15000 cost 40 in September 2023, oil at
        // 20000 costs 85 in March 2024.
        db.serviceDao().insert(Service.builder().carId(1L).dictionaryServiceActivityId(oilId).odometer(10000L)
                .costDetail(new BigDecimal("50")).costWork(new BigDecimal("20")).created(day(2023, 3, 10)).build());
        db.serviceDao().insert(Service.builder().carId(1L).dictionaryServiceActivityId(plugs).odometer(15000L)
                .costDetail(new BigDecimal("30")).costWork(new BigDecimal("10")).created(day(2023, 9, 1)).build());
        db.serviceDao().insert(Service.builder().carId(1L).dictionaryServiceActivityId(oilId).odometer(20000L)
                .costDetail(new BigDecimal("60")).costWork(new BigDecimal("25")).created(day(2024, 3, 15)).build());

        ActivityStatService stat = Robolectric.buildActivity(ActivityStatService.class, new Intent(ctx, ActivityStatService.class)).setup().get();
        View root = stat.getWindow().getDecorView();
        // Totals: parts 50 + 30 + 60 = 140, work 20 + 10 + 25 = 55, all 195.
        assertEquals(money("195.00"), text(root, R.id.vsego_potracheno));
        assertEquals(money("140.00"), text(root, R.id.vsego_potracheno_detail));
        assertEquals(money("55.00"), text(root, R.id.vsego_potracheno_work));
        // Distance is 20000 - 10000 = 10000, followed by a unit, hence startsWith.
        assertTrue(text(root, R.id.vsego_distance).startsWith("10000 "));

        // year row, its hidden month block, next year row, its block
        LinearLayout months = stat.findViewById(R.id.ll_month_stat);
        // Four children, 2024 row and block, then 2023 row and block, so newer years come first.
        assertEquals(4, months.getChildCount());
        View year2023 = months.getChildAt(2);
        assertEquals("2023", text(year2023, R.id.tv_stat_month_date));
        // 2023 sums 70 + 40 = 110.
        assertEquals("110.00", text(year2023, R.id.tv_stat_month_all));
        LinearLayout block2023 = (LinearLayout) months.getChildAt(3);
        assertEquals(View.GONE, block2023.getVisibility());
        // A tap on the year row shows its month block.
        year2023.performClick();
        assertEquals(View.VISIBLE, block2023.getVisibility());
        // Only September has a 2023 row, with its 30 + 10 = 40.
        assertEquals("09.2023", text(block2023.getChildAt(0), R.id.tv_stat_month_date));
        assertEquals("40.00", text(block2023.getChildAt(0), R.id.tv_stat_month_all));

        // next services: from the latest of each kind, by distance, then the months added
        LinearLayout next = stat.findViewById(R.id.Spisok_Next_TO);
        assertEquals(2, next.getChildCount());
        assertEquals(oil, text(next.getChildAt(0), R.id.tv_service_name));
        // Oil from its latest record: 20000 + 10000 = 30000, and 15.03.2024 moves to 15.03.25;
        // dates show as dd.MM.yy.
        assertEquals("30000", text(next.getChildAt(0), R.id.tv_service_when));
        assertEquals("15.03.25", text(next.getChildAt(0), R.id.tv_service_date));
        assertEquals("Spark plugs LPG", text(next.getChildAt(1), R.id.tv_service_name));
        // Plugs: 15000 + 20000 = 35000, and 01.09.2023 plus 12 months is 01.09.24; the 30000 row
        // comes before the 35000 row.
        assertEquals("35000", text(next.getChildAt(1), R.id.tv_service_when));
        assertEquals("01.09.24", text(next.getChildAt(1), R.id.tv_service_date));

        // a later emission rebuilds the sums instead of adding to them
        db.serviceDao().insert(Service.builder().carId(1L).dictionaryServiceActivityId(plugs).odometer(21000L)
                .costDetail(new BigDecimal("5")).costWork(new BigDecimal("5")).created(day(2024, 6, 1)).build());
        // Let the screen's observer take the new emission.
        shadowOf(Looper.getMainLooper()).idle();
        // 195 + 10 = 205, while 2023 stays at 110; adding onto the old sums would have inflated
        // both.
        assertEquals(money("205.00"), text(root, R.id.vsego_potracheno));
        assertEquals("110.00", text(months.getChildAt(2), R.id.tv_stat_month_all));
    }

    @Test
    public void emptyPartsCostCountsAsZero() {
        ActivityAddService service = Robolectric.buildActivity(ActivityAddService.class, new Intent(ctx, ActivityAddService.class)).setup().get();
        ((AutoCompleteTextView) service.findViewById(R.id.acServiceActivityName)).setText(oil);
        type(service, R.id.etServiceOdometer, "12000");
        type(service, R.id.etServiceCostWork, "30");
        click(service, R.id.btn_add_service_ok);
        assertTrue(service.isFinishing());
        // The empty parts cost is saved as zero; the first row in a new database has id 1.
        assertEquals(0, BigDecimal.ZERO.compareTo(db.serviceDao().getById(1L).getCostDetail()));

        ActivityAddRepair repair = Robolectric.buildActivity(ActivityAddRepair.class, new Intent(ctx, ActivityAddRepair.class)).setup().get();
        ((AutoCompleteTextView) repair.findViewById(R.id.acServiceActivityName)).setText("Wheel alignment");
        type(repair, R.id.etServiceCostWork, "40");
        // On the repair screen btn_add_fuel_continue saves.
        click(repair, R.id.btn_add_fuel_continue);
        assertTrue(repair.isFinishing());
        assertEquals(0, BigDecimal.ZERO.compareTo(db.repairDao().getById(1L).getCostDetail()));
    }

    @Test
    public void repairAndOtherExpenseAddEditDelete() {
        ActivityAddRepair add = Robolectric.buildActivity(ActivityAddRepair.class, new Intent(ctx, ActivityAddRepair.class)).setup().get();
        ((AutoCompleteTextView) add.findViewById(R.id.acServiceActivityName)).setText("Clutch");
        type(add, R.id.etServiceOdometer, "30000");
        type(add, R.id.etServiceCostDetail, "300");
        type(add, R.id.etServiceCostWork, "100");
        click(add, R.id.btn_add_fuel_continue);
        assertTrue(add.isFinishing());

        ActivityAddRepair other = Robolectric.buildActivity(ActivityAddRepair.class, new Intent(ctx, ActivityAddRepair.class)).setup().get();
        ((AutoCompleteTextView) other.findViewById(R.id.acServiceActivityName)).setText("Parking");
        // radio_other marks the record as an other expense; no odometer is typed, so it stays
        // null.
        other.findViewById(R.id.radio_other).performClick();
        type(other, R.id.etServiceCostDetail, "15");
        click(other, R.id.btn_add_fuel_continue);
        assertTrue(other.isFinishing());

        Repair clutch = db.repairDao().getById(1L);
        Repair parking = db.repairDao().getById(2L);
        assertEquals("Clutch", clutch.getName());
        assertFalse(clutch.getOther());
        assertEquals(Long.valueOf(30000), clutch.getOdometer());
        assertTrue(parking.getOther());
        assertNull(parking.getOdometer());

        Intent edit = new Intent(ctx, ActivityAddRepair.class);
        edit.putExtra("id", clutch.getId());
        ActivityAddRepair editor = Robolectric.buildActivity(ActivityAddRepair.class, edit).setup().get();
        assertEquals("30000", text(editor.getWindow().getDecorView(), R.id.etServiceOdometer));
        type(editor, R.id.etServiceCostDetail, "350");
        // The confirm menu item saves, as the button does, and updates row 1.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        assertTrue(editor.isFinishing());
        assertEquals(0, new BigDecimal("350").compareTo(db.repairDao().getById(1L).getCostDetail()));

        ActivityAddRepair deleter = Robolectric.buildActivity(ActivityAddRepair.class, edit).setup().get();
        deleter.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        confirmLatestDialog();
        // Only the clutch row goes; the parking row stays.
        assertNull(db.repairDao().getById(1L));
        assertEquals(1, count("r_repair"));
    }

    @Test
    public void repairStatisticsShowTotalsByMonth() {
        // Clutch 200 + 80 in May 2024, parking as other 100 + 50 in May 2024, bulb 10 + 0 in
        // January 2023.
        db.repairDao().insert(Repair.builder().carId(1L).name("Clutch").other(false).odometer(30000L)
                .costDetail(new BigDecimal("200")).costWork(new BigDecimal("80")).created(day(2024, 5, 2)).build());
        db.repairDao().insert(Repair.builder().carId(1L).name("Parking").other(true)
                .costDetail(new BigDecimal("100")).costWork(new BigDecimal("50")).created(day(2024, 5, 20)).build());
        db.repairDao().insert(Repair.builder().carId(1L).name("Bulb").other(false).odometer(25000L)
                .costDetail(new BigDecimal("10")).costWork(BigDecimal.ZERO).created(day(2023, 1, 1)).build());

        ActivityStatRepair stat = Robolectric.buildActivity(ActivityStatRepair.class, new Intent(ctx, ActivityStatRepair.class)).setup().get();
        View root = stat.getWindow().getDecorView();
        // Parts 210 is 200 + 10, leaving the other expense's 100 on its own line, while work 130
        // is 80 + 50 and includes it; 210 + 130 + 100 = 440.
        assertEquals(money("440.00"), text(root, R.id.vsego_potracheno));
        assertEquals(money("210.00"), text(root, R.id.vsego_potracheno_detail));
        assertEquals(money("130.00"), text(root, R.id.vsego_potracheno_work));
        assertEquals(money("100.00"), text(root, R.id.vsego_potracheno_other));

        LinearLayout months = stat.findViewById(R.id.ll_month_stat);
        assertEquals(4, months.getChildCount());
        View year2024 = months.getChildAt(0);
        assertEquals("2024", text(year2024, R.id.tv_stat_month_date));
        // 2024 splits into repairs 280 and other 150, for 430 in all; the bulb falls in 2023.
        assertEquals("280.00", text(year2024, R.id.tv_stat_month_repair));
        assertEquals("150.00", text(year2024, R.id.tv_stat_month_other));
        assertEquals("430.00", text(year2024, R.id.tv_stat_month_all));
        LinearLayout block2024 = (LinearLayout) months.getChildAt(1);
        // Both 2024 records are in May, so the year's block holds a single month row.
        assertEquals(1, block2024.getChildCount());
        assertEquals("05.2024", text(block2024.getChildAt(0), R.id.tv_stat_month_date));

        // a later emission rebuilds the sums instead of adding to them
        db.repairDao().insert(Repair.builder().carId(1L).name("Wipers").other(false).odometer(31000L)
                .costDetail(new BigDecimal("20")).costWork(BigDecimal.ZERO).created(day(2024, 6, 1)).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(money("460.00"), text(root, R.id.vsego_potracheno));
        // 440 + 20 = 460 in total and 430 + 20 = 450 for 2024; summing onto the old sums would
        // overshoot.
        assertEquals("450.00", text(months.getChildAt(0), R.id.tv_stat_month_all));
    }
}
