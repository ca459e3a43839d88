/*
 * Robolectric tests for CarRoomDB that check three things: the data seeded into a fresh database,
 * DAO writes read back directly and through LiveData, and the move of rows from the old SQLite
 * layout into Room tables. Before each test, setUp takes the application context and gets an
 * instance from reinitInstance. Each LiveData query is read through awaitValue, which runs the
 * main looper until the list reaches a given size. The migration test closes that instance and
 * deletes the database named auto. It then writes version 8 rows with DBHelper and reopens the
 * database through reinitInstance.
 */
package com.norrevex.car_expenses.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norrevex.car_expenses.DBHelper;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.db.entity.Car;
import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;
import com.norrevex.car_expenses.db.entity.DictionaryFuelType;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.db.entity.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * RobolectricTestRunner provides Context, SQLite and the main Looper on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;
    private CarRoomDB db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test runs on the instance returned here for the application context.
        db = CarRoomDB.reinitInstance(context);
    }

    @Test
    public void freshAppIsSeeded() {
        // The seeded car is named from the My_car string plus " 1" and has id 1.
        List<Car> cars = awaitValue(db.carDao().getActualsLive(), 1);
        assertEquals(context.getString(R.string.My_car) + " 1", cars.get(0).getName());
        assertEquals(Long.valueOf(1), cars.get(0).getId());

        List<DictionaryFuelStation> stations = db.dictionaryFuelStationDao().getAll();
        assertEquals(59, stations.size());
        // Shell has id 20, the station id the DAO test below writes prices against.
        assertEquals(Long.valueOf(20), db.dictionaryFuelStationDao().getByName("Shell").getId());

        List<String> fuelNames = new ArrayList<>();
        for (DictionaryFuelType type : db.dictionaryFuelTypeDao().getAllOrderBySort()) {
            fuelNames.add(type.getName());
        }
        // The expected order is by sort key, not by name: "100" comes after "98g". The migration
        // test expects "95" to have the sort "095", so the zero-padded keys compare as strings in
        // numeric order ("095" < "100").
        assertEquals(Arrays.asList("80", "87", "89", "92", "93", "95", "95g", "98", "98g", "100",
                context.getString(R.string.DT), context.getString(R.string.Gas)), fuelNames);
        assertEquals("100", db.dictionaryFuelTypeDao().getByName("100").getSort());

        assertEquals(15, db.dictionaryServiceActivityDao().getAll().size());
        DictionaryServiceActivity belt = db.dictionaryServiceActivityDao().getByName(context.getString(R.string.Remen_grm));
        assertEquals(Long.valueOf(60000), belt.getRepeatDistance());
        assertEquals(Long.valueOf(48), belt.getRepeatMonth());
        // Only the rows that name months get them, not the row after the oil row.
        assertEquals(Long.valueOf(0), db.dictionaryServiceActivityDao().getByName(context.getString(R.string.Svechi_Zajiganiya)).getRepeatMonth());
    }

    @Test
    public void daoWritesRoundTripAndLiveDataFollows() {
        // The 123 milliseconds check that the Date round trip keeps full precision.
        Date edited = new Date(1600000000123L);
        FuelPricesByStation price = FuelPricesByStation.builder()
                .dictionaryFuelStationId(20L).dictionaryFuelTypeId(6L)
                .price(new BigDecimal("52.37")).edited(edited).build();
        // insert returns the new row id. It is stored back on the object so the update and delete
        // below hit that row.
        price.setId(db.fuelPricesByStationDao().insert(price));

        FuelPricesByStation read = db.fuelPricesByStationDao().getByStationIdAndFuelTypeId(20L, 6L);
        assertEquals(price.getId(), read.getId());
        // compareTo ignores scale, unlike BigDecimal.equals, so 52.37 and 52.370 count as equal.
        assertEquals(0, new BigDecimal("52.37").compareTo(read.getPrice()));
        assertEquals(edited, read.getEdited());
        // No price row exists for fuel type 7 at station 20, so the lookup returns null.
        assertNull(db.fuelPricesByStationDao().getByStationIdAndFuelTypeId(20L, 7L));

        read.setPrice(new BigDecimal("49.9"));
        db.fuelPricesByStationDao().update(read);
        // getAllEmbeded returns each price with its station and fuel type; station 20 resolves to
        // Shell and type 6 to "95".
        List<FuelPricesByStationEmbeded> all = db.fuelPricesByStationDao().getAllEmbeded();
        assertEquals(1, all.size());
        assertEquals(0, new BigDecimal("49.9").compareTo(all.get(0).getFuelPricesByStation().getPrice()));
        assertEquals("Shell", all.get(0).getDictionaryFuelStation().getName());
        assertEquals("95", all.get(0).getDictionaryFuelType().getName());
        db.fuelPricesByStationDao().delete(read);
        assertNull(db.fuelPricesByStationDao().getById(read.getId()));

        // One LiveData is kept across the insert and the update, so each new size comes from the
        // same observed query.
        LiveData<List<Car>> actuals = db.carDao().getActualsLive();
        awaitValue(actuals, 1);
        Car second = new Car();
        second.setName("Van");
        // The new car gets the next id and sorts after car 1, at index 1.
        second.setId(db.carDao().insert(second));
        assertEquals("Van", awaitValue(actuals, 2).get(1).getName());
        // A removed car keeps its row with actual 0 and leaves the live list.
        second.setActual(false);
        db.carDao().update(second);
        assertEquals(Long.valueOf(1), awaitValue(actuals, 1).get(0).getId());
    }

    @Test
    public void legacyDatabaseIsMovedIntoRoomTables() {
        // The open instance is closed before its database is deleted and rebuilt in the legacy
        // layout.
        db.close();
        context.deleteDatabase("auto");
        // The pre-Room layout at version 8, as the legacy helper leaves it.
        SQLiteDatabase legacy = new DBHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The legacy station row holds ids, not text: station 20 and fuel type 6.
        cv.put("name", 20);
        cv.put("fuel", 6);
        cv.put("price", 51.2);
        // Legacy times are negative here, and the migrated Date is expected to be positive.
        // -1500000000000 becomes 1500000000000, while the repair's positive 1530000000000 stays as
        // it is.
        cv.put("time", -1500000000000L);
        long gasStationId = legacy.insert("gas_station", null, cv);
        cv = new ContentValues();
        // The refuel points at the gas_station row, and after migration fuelPricesByStationId must
        // equal that id.
        cv.put("station", gasStationId);
        cv.put("odometr", 1000);
        cv.put("price_litr", 50.5);
        cv.put("litr", 40.25);
        cv.put("time", -1510000000000L);
        long refuelId = legacy.insert("zapravka", null, cv);
        cv = new ContentValues();
        cv.put("detail", 3);
        cv.put("cost_detail", 100.5);
        cv.put("cost_work", 50);
        cv.put("info", "oil");
        cv.put("odometr", 1200);
        cv.put("time", -1520000000000L);
        long serviceId = legacy.insert("to_rabota", null, cv);
        cv = new ContentValues();
        cv.put("name", "brakes");
        cv.put("cost_detail", 300);
        cv.put("cost_work", 150.25);
        cv.put("odometr", 1300);
        cv.put("time", 1530000000000L);
        // The integer 1 is expected to come back as Boolean.TRUE from getOther.
        cv.put("other", 1);
        long repairId = legacy.insert("repair", null, cv);
        legacy.close();

        // Reopening must bring the schema to version 12.
        db = CarRoomDB.reinitInstance(context);
        assertEquals(12, db.getOpenHelper().getReadableDatabase().getVersion());

        Refuel refuel = db.refuelDao().getById(refuelId);
        assertEquals(Long.valueOf(gasStationId), refuel.getFuelPricesByStationId());
        assertEquals(Long.valueOf(1000), refuel.getOdometer());
        assertEquals(0, new BigDecimal("50.5").compareTo(refuel.getPricePerVolume()));
        assertEquals(0, new BigDecimal("40.25").compareTo(refuel.getVolume()));
        assertEquals(new Date(1510000000000L), refuel.getCreated());
        // Migrated rows with no car column are expected to get car id 1.
        assertEquals(Long.valueOf(1), refuel.getCarId());

        Service service = db.serviceDao().getById(serviceId);
        assertEquals(Long.valueOf(3), service.getDictionaryServiceActivityId());
        assertEquals(0, new BigDecimal("100.5").compareTo(service.getCostDetail()));
        assertEquals(new Date(1520000000000L), service.getCreated());
        assertEquals("oil", service.getInfo());
        assertEquals(context.getString(R.string.Motornoe_maslo_masl9nii_filtr),
                db.dictionaryServiceActivityDao().getById(3L).getName());

        Repair repair = db.repairDao().getById(repairId);
        assertEquals("brakes", repair.getName());
        assertEquals(0, new BigDecimal("150.25").compareTo(repair.getCostWork()));
        assertEquals(new Date(1530000000000L), repair.getCreated());
        assertEquals(Boolean.TRUE, repair.getOther());
        assertEquals(Long.valueOf(1), repair.getCarId());

        FuelPricesByStationEmbeded price = db.fuelPricesByStationDao().getAllEmbeded().get(0);
        assertEquals(new Date(1500000000000L), price.getFuelPricesByStation().getEdited());
        assertEquals("Shell", price.getDictionaryFuelStation().getName());
        assertEquals("095", price.getDictionaryFuelType().getSort());
        // awaitValue fails unless the live list reaches exactly one car, so the migration must
        // leave a single actual car.
        assertEquals(1, awaitValue(db.carDao().getActualsLive(), 1).size());
    }

    /**
     * Observes until the list has the given size; the query runs on Room's background executor and
     * is posted to the main looper.
     */
    private static <T> List<T> awaitValue(LiveData<List<T>> live, int size) {
        // The no-op observer keeps the LiveData active, because Room's LiveData runs its query
        // only while it is observed.
        Observer<List<T>> observer = value -> { };
        live.observeForever(observer);
        try {
            // 250 rounds with a 20 ms sleep give about five seconds before the assertion below
            // fails.
            for (int i = 0; i < 250; i++) {
                // Idling the main looper delivers values the query has posted to it.
                shadowOf(Looper.getMainLooper()).idle();
                if (live.getValue() != null && live.getValue().size() == size) {
                    return live.getValue();
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // The observer is removed on every exit: return, interrupt or timeout.
            live.removeObserver(observer);
        }
        // The message carries the last list seen, or null if no value arrived.
        throw new AssertionError("live list never had " + size + " items: " + live.getValue());
    }
}
