/*
 * Exercises the settings screens under Robolectric: it builds each activity or fragment, fills its
 * fields, presses its buttons or menu items, then checks the database, static unit and car state,
 * and result intents. Every test starts from a rebuilt database with no current car. tearDown sets
 * currency, distance and volume back to USD, km and l, because those settings outlive a test.
 * Dialogs are reached through lastDialog and confirmed through ok, which also drains the main
 * looper. Add and edit screens run apart from their lists: the intent a list starts is given to
 * the screen, and the screen's result intent is fed back to the list with receiveResult.
 */
package com.norrevex.car_expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.core.executor.testing.InstantTaskExecutorRule;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norrevex.car_expenses.activity.ActivityDictFuelPricesByStations;
import com.norrevex.car_expenses.activity.ActivityDictFuelPricesByStationsAdd;
import com.norrevex.car_expenses.activity.ActivityDictionaryServiceActivity;
import com.norrevex.car_expenses.activity.ActivityDictionaryServiceActivityAdd;
import com.norrevex.car_expenses.activity.ActivityUnits;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;
import com.norrevex.car_expenses.db.entity.DictionaryFuelType;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.fragment.FragmentSettingCars;
import com.norrevex.car_expenses.utils.Consts;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.VolumeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** Settings screens: cars, stations and prices, service kinds, units. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // Room's LiveData queries run at once on the calling thread.
    @Rule
    public InstantTaskExecutorRule instantTaskExecutorRule = new InstantTaskExecutorRule();

    /**
     * Assertions query this directly while the screens write through it.
     */
    private CarRoomDB db;

    @Before
    public void setUp() {
        db = CarRoomDB.reinitInstance(RuntimeEnvironment.getApplication());
        // Clearing the current car keeps one test's selection from carrying into the next.
        UserSettings.actualCarId = null;
    }

    @After
    public void tearDown() {
        // Unit settings are global; restoring the defaults stops unitsChangeSymbols from changing
        // the symbols other tests build their expected strings from.
        CurrencyUtils.updateCurrencyCode("USD");
        DistanceUtils.updateDistanceCode("km");
        VolumeUtils.updateVolumeCode("l");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog lastDialog() {
        // The newest dialog shown anywhere in the test, whichever screen opened it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        // Draining after the click makes the handler's database writes and any follow-up dialog
        // complete before returning.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private AppCompatActivity hostCars() {
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it at once instead of
        // queuing the transaction.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSettingCars()).commitNow();
        idle();
        return host;
    }

    private void addCar(Activity host, String name) {
        // The add button opens a name dialog; the name is typed there and confirmed with ok.
        host.findViewById(R.id.Btn_add_car).performClick();
        idle();
        AlertDialog dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.et_car_name)).setText(name);
        ok(dialog);
    }

    /** Taps a car row and picks select (0), edit (1) or remove (2). */
    private void carMenu(ListView lvCars, int row, int item) {
        // Builds a fresh row view for the position and clicks it, which opens the car menu dialog
        // whose item carMenu then picks by index.
        lvCars.getAdapter().getView(row, null, lvCars).performClick();
        idle();
        shadowOf(lastDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void carsAddRenameSelectDelete() {
        // A car of an older database with an id above 127, whose refuel the main window lists.
        SupportSQLiteDatabase database = db.getOpenHelper().getWritableDatabase();
        // Raw SQL on Room's open helper writes the car straight into r_car with id 200 and actual
        // set to 1.
        database.execSQL("insert into r_car (id, name, actual) values (?, ?, 1)", new Object[]{200, "Sedan"});
        // Three refuels of car 200 at odometers 500, 700 and 900, each 40 units at 1.5: 180 in
        // cost over a span of 400. Month index 2 is the third month, because GregorianCalendar
        // counts from 0.
        for (int odometer : new int[]{500, 700, 900})
            database.execSQL("insert into r_refuel (odometer, price_per_volume, volume, created, car_id, is_full) values (?, 1.5, 40, ?, 200, 1)",
                    new Object[]{odometer, new GregorianCalendar(2024, 2, 1).getTimeInMillis()});
        MainActivity activity = AppActionsTest.openSettingsPage();
        ListView lvCars = activity.findViewById(R.id.lvMyCars);
        // The rebuilt database already holds one car, so with the inserted one the list has two,
        // the inserted one in row 1.
        assertEquals(2, lvCars.getAdapter().getCount());
        // no services yet: the average is the refuels' 180 over 400 + 400 / 2 distance units
        assertEquals("0.30 " + CurrencyUtils.getCurrencySymbol(), ((TextView) lvCars.getAdapter().getView(1, null, lvCars)
                .findViewById(R.id.tv_car_average_cost_per_unit)).getText().toString());

        addCar(activity, "Truck");
        assertEquals(3, lvCars.getAdapter().getCount());
        // Adding a car sets the host's result to ACTIVITY_RESULT_RELOAD_APP.
        assertEquals(Consts.ACTIVITY_RESULT_RELOAD_APP, shadowOf(activity).getResultCode());

        // Row 2 is the new car; item 1 opens the edit dialog, prefilled with its name.
        carMenu(lvCars, 2, 1);
        AlertDialog edit = lastDialog();
        EditText etName = edit.findViewById(R.id.et_car_name);
        assertEquals("Truck", etName.getText().toString());
        etName.setText("Van");
        ok(edit);
        View row = lvCars.getAdapter().getView(2, null, lvCars);
        assertEquals("Van", ((TextView) row.findViewById(R.id.tv_car_name)).getText().toString());

        // Select leads back to the main window, which lists the chosen car's records.
        carMenu(lvCars, 1, 0);
        // Selecting stores the id both in UserSettings.actualCarId and in shared preferences under
        // "actualCarId"; a -1 there would mean the key was never written.
        assertEquals(Long.valueOf(200), UserSettings.actualCarId);
        assertEquals(200, App.getSharedPref().getLong("actualCarId", -1));
        assertFalse(activity.isFinishing());
        // The action bar moves to navigation index 1, and the no-records label is hidden because
        // the chosen car's refuels are listed.
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_fuel_no_records).getVisibility());

        // The current car is marked; removing it moves the choice to the first remaining car.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        idle();
        lvCars = activity.findViewById(R.id.lvMyCars);
        // The radio button marks the current car, the one in row 1.
        assertTrue(((RadioButton) lvCars.getAdapter().getView(1, null, lvCars).findViewById(R.id.rb_car)).isChecked());
        carMenu(lvCars, 1, 2);
        ok(lastDialog());
        assertEquals(2, lvCars.getAdapter().getCount());
        assertEquals("Van", ((TextView) lvCars.getAdapter().getView(1, null, lvCars).findViewById(R.id.tv_car_name)).getText().toString());
        // After removal, the first remaining car, id 1, becomes current in both the static field
        // and the stored preference.
        assertEquals(Long.valueOf(1), UserSettings.actualCarId);
        assertEquals(1, App.getSharedPref().getLong("actualCarId", -1));
    }

    @Test
    public void emptyCarNameIsRefused() {
        AppCompatActivity host = hostCars();
        // An empty name gets a message dialog: no car is added and the host keeps RESULT_CANCELED,
        // so no reload is asked for.
        addCar(host, "");
        assertEquals(host.getString(R.string.incorrect_field_value), shadowOf(lastDialog()).getMessage().toString());
        assertEquals(1, ((ListView) host.findViewById(R.id.lvMyCars)).getAdapter().getCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    private static void selectByText(Spinner spinner, String text) {
        // Picks the entry whose text equals text; with no match the selection stays, and with
        // several the last one wins because the loop never stops early.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(text))
                spinner.setSelection(i);
        }
    }

    @Test
    public void unitsChangeSymbols() {
        ActivityUnits units = Robolectric.buildActivity(ActivityUnits.class).setup().get();
        // Entries read as a name with a symbol in brackets; after OK the symbol is reported, and
        // for volume also the name.
        selectByText(units.findViewById(R.id.spinner_edinici_izmerenia_valuta), "Euro (€)");
        selectByText(units.findViewById(R.id.spinner_edinici_izmerenia_rasstoyanie), "Miles (mi)");
        selectByText(units.findViewById(R.id.spinner_edinici_izmerenia_v), "US gallon (gal)");
        units.findViewById(R.id.btn_units_ok).performClick();
        idle();
        assertEquals("€", CurrencyUtils.getCurrencySymbol());
        assertEquals("mi", DistanceUtils.getDistanceSymbol());
        assertEquals("gal", VolumeUtils.getVolumeSymbol());
        assertEquals("US gallon", VolumeUtils.getVolumeName());
        assertTrue(units.isFinishing());
    }

    /** Runs the add/edit screen from the list's intent (station null: as prefilled) and returns its answer. */
    private Intent confirmPrice(Intent intent, String station, String fuel, String price) {
        // A null station leaves the prefilled one of an edit. Returns the intent the screen set as
        // its result, or null when it set none.
        ActivityDictFuelPricesByStationsAdd add = Robolectric.buildActivity(ActivityDictFuelPricesByStationsAdd.class, intent).setup().get();
        if (station != null) ((TextView) add.findViewById(R.id.acStationName)).setText(station);
        selectByText(add.findViewById(R.id.sFuelType), fuel);
        ((TextView) add.findViewById(R.id.tvPricePerVolume)).setText(price);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        idle();
        return shadowOf(add).getResultIntent();
    }

    @Test
    public void stationPricesAddEditDelete() {
        String fuel = db.dictionaryFuelTypeDao().getAllOrderBySort().get(0).getName();
        ActivityDictFuelPricesByStations list = Robolectric.buildActivity(ActivityDictFuelPricesByStations.class).setup().get();
        ListView lv = list.findViewById(R.id.lvDictionaryServiceActivity);
        int before = lv.getAdapter().getCount();

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // The add action starts the add screen for a result; its intent runs that screen and later
        // carries the answer back to the list.
        Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent result = confirmPrice(toAdd, "Corner Fuel", fuel, "1.459");
        long id = result.getLongExtra("id", -1);
        // setScale(3, HALF_UP) fixes the scale before comparing, since BigDecimal.equals counts
        // scale: a stored 1.4590 would not otherwise equal 1.459.
        assertEquals(new BigDecimal("1.459"), db.fuelPricesByStationDao().getById(id).getPrice().setScale(3, BigDecimal.ROUND_HALF_UP));
        // A station name not yet in the dictionary is added to it on confirm.
        assertEquals("Corner Fuel", db.dictionaryFuelStationDao().getByName("Corner Fuel").getName());

        // Feeding the answer back makes the list reload, one row longer.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, result);
        assertEquals(before + 1, lv.getAdapter().getCount());
        int row = 0;
        while (db.fuelPricesByStationDao().getAllEmbeded().get(row).getFuelPricesByStation().getId() != id) row++;
        // The list rounds to two decimals: 1.459 shows as 1.46.
        assertEquals("1.46", ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.spravochnik_price)).getText().toString());

        // Clicking a row starts the edit screen with the row's id under "id".
        shadowOf(lv).performItemClick(row);
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(id, toEdit.getLongExtra("id", -1));
        DictionaryFuelType otherFuel = db.dictionaryFuelTypeDao().getAllOrderBySort().get(1);
        confirmPrice(toEdit, null, otherFuel.getName(), "1.5");
        assertEquals(0, new BigDecimal("1.5").compareTo(db.fuelPricesByStationDao().getById(id).getPrice()));
        assertEquals(otherFuel.getId(), db.fuelPricesByStationDao().getById(id).getDictionaryFuelTypeId());

        // A fresh screen on the same edit intent runs the delete, and the row goes only after the
        // confirmation.
        ActivityDictFuelPricesByStationsAdd del = Robolectric.buildActivity(ActivityDictFuelPricesByStationsAdd.class, toEdit).setup().get();
        del.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        ok(lastDialog());
        assertNull(db.fuelPricesByStationDao().getById(id));
        assertTrue(del.isFinishing());
    }

    @Test
    public void priceForStationAndFuelWithPriceChangesTheExistingOne() {
        DictionaryFuelType fuelType = db.dictionaryFuelTypeDao().getAllOrderBySort().get(0);
        DictionaryFuelStation station = DictionaryFuelStation.builder().name("Corner Fuel").build();
        station.setId(db.dictionaryFuelStationDao().insert(station));
        // A price of 1.2 already stored for the same station and fuel type the add screen will be
        // given.
        long existingId = db.fuelPricesByStationDao().insert(FuelPricesByStation.builder()
                .dictionaryFuelStationId(station.getId()).dictionaryFuelTypeId(fuelType.getId())
                .price(new BigDecimal("1.2")).edited(new Date()).build());
        int count = db.fuelPricesByStationDao().getAllEmbeded().size();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDictFuelPricesByStationsAdd.class);
        // For a station and fuel type that already have a price, the screen asks before saving, so
        // no result is set yet.
        assertNull(confirmPrice(intent, "Corner Fuel", fuelType.getName(), "1.3"));
        AlertDialog merge = lastDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.is_change_already_existing_entity),
                shadowOf(merge).getMessage().toString());
        // Confirming changes the existing row: the count stays and its price becomes 1.3.
        ok(merge);

        assertEquals(count, db.fuelPricesByStationDao().getAllEmbeded().size());
        assertEquals(0, new BigDecimal("1.3").compareTo(db.fuelPricesByStationDao().getById(existingId).getPrice()));
    }

    /** Runs the service kind add/edit screen and returns the intent it answers with. */
    private Intent confirmServiceKind(Intent intent, String name, String distance, String months) {
        // Fills name, repeat distance and repeat months, then confirms through the menu.
        ActivityDictionaryServiceActivityAdd add = Robolectric.buildActivity(ActivityDictionaryServiceActivityAdd.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.acServiceActivityName)).setText(name);
        ((TextView) add.findViewById(R.id.etServiceActivityPeriodDistance)).setText(distance);
        ((TextView) add.findViewById(R.id.etServiceActivityPeriodTime)).setText(months);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        idle();
        return shadowOf(add).getResultIntent();
    }

    @Test
    public void serviceKindsAddEditDelete() {
        ActivityDictionaryServiceActivity list = Robolectric.buildActivity(ActivityDictionaryServiceActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lvDictionaryServiceActivity);
        int before = lv.getAdapter().getCount();

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent result = confirmServiceKind(toAdd, "Brake fluid", "40000", "24");
        long id = result.getLongExtra("id", -1);
        // The saved kind keeps both intervals as Long: 40000 distance units and 24 months.
        DictionaryServiceActivity kind = db.dictionaryServiceActivityDao().getById(id);
        assertEquals("Brake fluid", kind.getName());
        assertEquals(Long.valueOf(40000), kind.getRepeatDistance());
        assertEquals(Long.valueOf(24), kind.getRepeatMonth());

        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, result);
        assertEquals(before + 1, lv.getAdapter().getCount());
        List<DictionaryServiceActivity> all = db.dictionaryServiceActivityDao().getAll();
        int row = 0;
        while (all.get(row).getId() != id) row++;
        View rowView = lv.getAdapter().getView(row, null, lv);
        // The list row shows the distance interval.
        assertEquals("40000", ((TextView) rowView.findViewById(R.id.tvDictionaryServiceActivityPeriod)).getText().toString());

        shadowOf(lv).performItemClick(row);
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        confirmServiceKind(toEdit, "Brake fluid", "60000", "36");
        assertEquals(Long.valueOf(36), db.dictionaryServiceActivityDao().getById(id).getRepeatMonth());

        ActivityDictionaryServiceActivityAdd del = Robolectric.buildActivity(ActivityDictionaryServiceActivityAdd.class, toEdit).setup().get();
        del.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        ok(lastDialog());
        assertNull(db.dictionaryServiceActivityDao().getById(id));

        // an id no longer stored: confirm saves the entry anew
        long again = confirmServiceKind(toEdit, "Brake fluid", "60000", "36").getLongExtra("id", -1);
        // Confirming the edit intent again, after its row was deleted, stores a new entry under a
        // new id.
        assertEquals("Brake fluid", db.dictionaryServiceActivityDao().getById(again).getName());
    }

    @Test
    public void serviceKindInUseIsNotDeleted() {
        DictionaryServiceActivity kind = DictionaryServiceActivity.builder().name("Brake fluid").repeatDistance(40000L).repeatMonth(24L).build();
        kind.setId(db.dictionaryServiceActivityDao().insert(kind));
        // A service of car 1 referencing the kind puts it in use.
        db.serviceDao().insert(Service.builder().dictionaryServiceActivityId(kind.getId()).odometer(1000L)
                .costDetail(BigDecimal.ONE).costWork(BigDecimal.ONE).created(new Date()).carId(1L).build());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDictionaryServiceActivityAdd.class).putExtra("id", kind.getId());
        ActivityDictionaryServiceActivityAdd del = Robolectric.buildActivity(ActivityDictionaryServiceActivityAdd.class, intent).setup().get();
        del.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        ok(lastDialog());
        // The confirmation is accepted, but a second dialog with entity_is_used appears instead of
        // the delete, and the kind stays stored.
        assertEquals(del.getString(R.string.entity_is_used), shadowOf(lastDialog()).getMessage().toString());
        assertEquals("Brake fluid", db.dictionaryServiceActivityDao().getById(kind.getId()).getName());
    }
}
