/*
 * Builds and hands out one shared Room database for the car expense data, and handles both its
 * first-time creation and its step-by-step schema upgrades. On a fresh database the callback
 * creates the older table layout and seeds it with a first car, station names, fuel names and
 * service items. It then runs the same upgrade chain that existing databases take from version 8
 * onward, so a new database ends up with the same r_* tables an upgraded one has. getInstance
 * stores the caller's Context in a static field before building, because the callback and several
 * migrations read localized strings through it. The static accessors further down assume
 * getInstance(Context) has already run.
 */
package com.norrevex.car_expenses.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.db.dao.CarDao;
import com.norrevex.car_expenses.db.dao.DictionaryFuelStationDao;
import com.norrevex.car_expenses.db.dao.DictionaryFuelTypeDao;
import com.norrevex.car_expenses.db.dao.DictionaryServiceActivityDao;
import com.norrevex.car_expenses.db.dao.FuelPricesByStationDao;
import com.norrevex.car_expenses.db.dao.OdometerDao;
import com.norrevex.car_expenses.db.dao.RefuelDao;
import com.norrevex.car_expenses.db.dao.RepairDao;
import com.norrevex.car_expenses.db.dao.ServiceDao;
import com.norrevex.car_expenses.utils.UtilsSync;

/**
 * Room generates the concrete subclass, so callers never construct this directly and reach it only
 * through getInstance.
 */
public abstract class CarRoomDB extends RoomDatabase {

    /**
     * Room supplies the implementation of each abstract DAO getter; they all share this database's
     * connection.
     */
    public abstract RefuelDao refuelDao();
    public abstract ServiceDao serviceDao();
    public abstract RepairDao repairDao();
    public abstract OdometerDao odometerDao();
    public abstract CarDao carDao();

    public abstract DictionaryServiceActivityDao dictionaryServiceActivityDao();
    public abstract FuelPricesByStationDao fuelPricesByStationDao();
    public abstract DictionaryFuelStationDao dictionaryFuelStationDao();
    public abstract DictionaryFuelTypeDao dictionaryFuelTypeDao();

    /**
     * Written only inside the synchronized init methods but read without a lock by getInstance()
     * and the database getters; volatile makes a newly built instance visible to those readers.
     */
    private static volatile CarRoomDB INSTANCE = null;
    /**
     * Read by the create callback and by MIGRATION_6_7 through MIGRATION_11_12 to resolve strings
     * and notify UtilsSync, so it must be set before the database is first opened. Each fresh init
     * overwrites it with the Context passed in, not its application context.
     */
    private static Context context;
    /**
     * Filled in getInstance before build, because onCreate iterates it; if onCreate ran while this
     * was still null the loop would throw NullPointerException.
     */
    private static Migration[] migrationsOnCreate;

    /**
     * Shared by every instance built here; onCreate fires only when the database file is new,
     * onOpen on every open.
     */
    private static RoomDatabase.Callback roomCallback = new RoomDatabase.Callback() {
        @Override
        public void onCreate (SupportSQLiteDatabase db) {
            Log.i("CarRoomDB", "onCreate");
            // Every id_car column defaults to 1 and references car, so rows inserted without a car
            // belong to the first car.
            db.execSQL("create table car (id_car integer primary key autoincrement, name text, actual integer  default 1)");
            db.execSQL("create table gas_station (id integer primary key autoincrement,name integer,fuel integer,price double,time integer);");
            db.execSQL("create table station (id integer primary key autoincrement,name text);");
            db.execSQL("create table fuel (id integer primary key autoincrement,fuel text);");
            // Legacy layout; MIGRATION_8_9 later copies each of these tables into an r_* table and
            // drops the original.
            db.execSQL("create table zapravka (id integer primary key autoincrement,station integer,odometr integer,price_litr double,litr double,time integer,id_car integer default 1 REFERENCES car ON DELETE CASCADE);");
            db.execSQL("create table to_rabota_spravochnik (id integer primary key autoincrement,name integer,period_time integer default 0,period integer);");
            db.execSQL("create table to_rabota (id integer primary key autoincrement,detail integer,cost_detail double,cost_work double,info text,odometr integer,time integer,id_car integer default 1 REFERENCES car ON DELETE CASCADE);");
            db.execSQL("create table repair_spravochnik (id integer primary key autoincrement,name integer);");
            db.execSQL("create table repair (id integer primary key autoincrement,name text,cost_detail double,cost_work double,info text,odometr integer,time integer,other int,id_car integer default 1 REFERENCES car ON DELETE CASCADE);");

            // The first car's name comes from resources plus " 1", so it follows the device
            // language at creation time.
            ContentValues cv = new ContentValues();
            cv.put("name", context.getString(R.string.My_car)+" 1");
            cv.put("actual", 1);
            // The first car gets id 1, which matches the DEFAULT 1 on each id_car column.
            db.insert("car", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.clear();

            // One ContentValues is reused: each put replaces "name", so every insert adds exactly
            // one station row, with ids 1, 2, 3 and so on in insert order on the new table.
            cv = new ContentValues();
            cv.put("name", "Aero");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Agip");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ARCO");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "British Petroleum");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Chevron");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "CircleK");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "CITGO");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Dd");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Eleven");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Esso");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Exxon");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "IP");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "KLO");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Liberty");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Lukoil");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Nestle");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "OKKO");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Phillips 66");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Pure");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Shell");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Sunoco");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Texaco");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Valero");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Ассоциация Гранд");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Башнефть");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Бензоил");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ВАЛАР");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ВР");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Газоил");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Газпромнефть");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Золотой Гепард");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Касмала");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Кириши");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Лукоил");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Магистраль");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Митекс");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "МТК");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Ника");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Октан");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Олти");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Петрол");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Петролина");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ПТК");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Роснефть");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Северное");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Сиб ойл");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Славнефть");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Статойл");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Татнефть");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ТНК");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ТрансСиб");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Тратсойл");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "ТЭЯ АЗК");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Укрнафта");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Укртатнафта");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Фаворит");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Фаэтон");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Энергия");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", "Юкос");
            db.insert("station", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            // Cleared before it is replaced so the fuel inserts start from an empty set of keys.
            cv.clear();

            // Fuel rows get ids in insert order, so "80" is id 1. The last two names come from
            // resources and depend on the device language at creation time.
            cv = new ContentValues();
            cv.put("fuel", "80");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "87");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "89");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "92");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "93");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "95");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "95g");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "98");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", "98g");
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", context.getString(R.string.Gas));
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("fuel", context.getString(R.string.DT));
            db.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.clear();

            // cv is reused between rows, so a key set for one row stays in later rows until it is
            // overwritten or removed; period_time is removed after the rows that set it.
            cv = new ContentValues();
            // The first two rows only set period 0 and leave period_time to its column default of
            // 0.
            cv.put("name", context.getString(R.string.Shetki_stekloochistitel9));
            cv.put("period", 0);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Shinomontaj));
            cv.put("period", 0);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Motornoe_maslo_masl9nii_filtr));
            cv.put("period", 10000);
            // Worked case: this row is stored with period 10000 and period_time 12. The next row,
            // after the remove, falls back to period_time 0.
            cv.put("period_time", 12);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.remove("period_time");
            cv.put("name", context.getString(R.string.Svechi_Zajiganiya));
            cv.put("period", 20000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Toplivnii_filtr));
            cv.put("period", 30000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Per_tor_kol));
            cv.put("period", 30000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Vozdushnii_filtr));
            cv.put("period", 30000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Salonnii_filtr));
            cv.put("period", 30000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Zad_torm_kol));
            cv.put("period", 60000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Remen_grm));
            cv.put("period", 60000);
            // From here period_time is set again on every row until the remove below, so each row
            // takes its own value of 48 or 24.
            cv.put("period_time", 48);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Nat9jnoi_rolik_grm));
            cv.put("period", 60000);
            cv.put("period_time",48);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Remen_generatora));
            cv.put("period", 60000);
            cv.put("period_time", 48);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Antifriz));
            cv.put("period", 60000);
            cv.put("period_time", 24);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.put("name", context.getString(R.string.Tosol));
            cv.put("period", 60000);
            cv.put("period_time", 24);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            // Removing the key lets the last row take the column default 0 instead of inheriting
            // 24 from the row above.
            cv.remove("period_time");
            cv.put("name", context.getString(R.string.Maslo_v_korobke_peredach));
            cv.put("period", 100000);
            db.insert("to_rabota_spravochnik", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.clear();

            // Bring the freshly created legacy schema up to the current structure
            for (Migration migration : migrationsOnCreate) {
                // Runs 8-9, 9-10, 10-11, 11-12 and 12-11 in that order on the new file, so it is
                // converted to the r_* tables with the seeded rows keeping their ids.
                // MIGRATION_8_9 and the others also call UtilsSync.dbChanged here.
                migration.migrate(db);
            }
        }
        @Override
        public void onOpen (SupportSQLiteDatabase db) {
            Cursor cursor = db.query("PRAGMA journal_mode=OFF");
            Log.i("SQLite", "--- cursor count "+cursor.getCount());
            cursor.close();
            super.onOpen(db);
            // disableWriteAheadLogging exists only from API 16, hence the version check. It runs
            // on every open, after Room's own onOpen handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                db.disableWriteAheadLogging();
            }
        }
    };

    /**
     * Adds the "other" column for databases created before it existed; onCreate's repair table
     * already includes it.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(final SupportSQLiteDatabase db) {
            Log.i("CarRoomDB", "Migration 3-4");
            db.execSQL("ALTER TABLE repair ADD other int");
        }
    };

    /**
     * Adds a single fuel row with a fixed literal name; no row is checked or removed first.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4,5) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {
            Log.i("CarRoomDB", "Migration 4-5");
            ContentValues cv = new ContentValues();
            cv.put("fuel", "Газ");
            conn.insert("fuel", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.clear();
        }
    };

    /**
     * Empty on purpose so Room has a 5 to 6 step and can chain later migrations without a
     * destructive rebuild.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5,6) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {

        }
    };

    /**
     * Adds per-car ownership. SQLite only allows ALTER TABLE ADD with NOT NULL when a default is
     * given, and DEFAULT 1 assigns every existing row to the car created just above.
     */
    private static final Migration MIGRATION_6_7 = new Migration(6,7) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {
            Log.i("CarRoomDB", "Migration 6-7");
            conn.execSQL("create table car (id_car integer primary key autoincrement, name text, actual integer  default 1)");
            ContentValues cv = new ContentValues();
            cv.put("name", context.getString(R.string.My_car)+" 1");
            // "actual" is not set, so the column default 1 applies.
            conn.insert("car", SQLiteDatabase.CONFLICT_ROLLBACK, cv);
            cv.clear();

            conn.execSQL("ALTER TABLE zapravka ADD id_car integer NOT NULL CONSTRAINT constraint_zapr_id_car DEFAULT 1;");
            conn.execSQL("ALTER TABLE to_rabota ADD id_car integer NOT NULL CONSTRAINT constraint_to_rabota_id_car DEFAULT 1;");
            conn.execSQL("ALTER TABLE repair ADD id_car integer NOT NULL CONSTRAINT constraint_repair_id_car DEFAULT 1;");
        }
    };

    /**
     * Existing service items get period_time 0 through the column default.
     */
    private static final Migration MIGRATION_7_8 = new Migration(7,8) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {
            Log.i("CarRoomDB", "Migration 7-8");
            conn.execSQL("ALTER TABLE to_rabota_spravochnik ADD period_time integer DEFAULT 0;");
        }
    };

    // Moves every legacy table into its r_* counterpart with renamed columns
    private static final Migration MIGRATION_8_9 = new Migration(8,9) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {
            Log.i("CarRoomDB", "Migration 8-9");

            // Создаем таблицы новой структуры
            conn.execSQL("CREATE TABLE IF NOT EXISTS r_car (id integer primary key autoincrement, name text, actual integer  default 1)");
            // Переносим данные из старых таблиц в новые, при этом конвертируя имена полей и типы значений
            conn.execSQL("INSERT INTO r_car (id, name, actual)	" +
                    "SELECT id_car, name, actual FROM car;");
            // Удаляем таблицу
            conn.execSQL("DROP TABLE car;");

            // Station ids are copied unchanged, so numbers stored in other tables still point at
            // the same station.
            conn.execSQL("CREATE TABLE IF NOT EXISTS r_dictionary_fuel_station (id integer primary key autoincrement,name text);");
            conn.execSQL("INSERT INTO r_dictionary_fuel_station (id, name) SELECT id, name FROM station;");
            conn.execSQL("DROP TABLE station;");

            conn.execSQL("CREATE TABLE IF NOT EXISTS r_dictionary_fuel_type (id integer primary key autoincrement,name text);");
            // Copies the old "fuel" column into "name", with ids unchanged.
            conn.execSQL("INSERT INTO r_dictionary_fuel_type (id, name)	SELECT id, fuel FROM fuel;");
            conn.execSQL("DROP TABLE fuel;");

            conn.execSQL("CREATE TABLE IF NOT EXISTS r_fuel_prices_by_station (id integer PRIMARY key autoincrement,                      dictionary_fuel_type_id integer,                      dictionary_fuel_station_id integer,                      price double,                      edited integer);");
            // Values match by position: gas_station.name goes into dictionary_fuel_station_id,
            // fuel into dictionary_fuel_type_id, and price into price. edited gets the negated
            // time, so a time of 1000 is stored as -1000.
            conn.execSQL("INSERT INTO r_fuel_prices_by_station (id, dictionary_fuel_station_id, dictionary_fuel_type_id, edited, price)                       SELECT id, name, fuel, -time, price FROM gas_station;");
            conn.execSQL("DROP TABLE gas_station;");

            conn.execSQL("CREATE TABLE IF NOT EXISTS r_refuel (id integer primary key autoincrement,  fuel_prices_by_station_id integer,  odometer integer,  price_per_volume double,  volume double,  created integer,  car_id integer);");
            // station becomes fuel_prices_by_station_id, odometr becomes odometer, price_litr and
            // litr become price_per_volume and volume, and id_car becomes car_id. created is
            // stored as -time.
            conn.execSQL("INSERT INTO r_refuel (id, fuel_prices_by_station_id, odometer, price_per_volume, volume, created, car_id)   SELECT id, station, odometr, price_litr, litr, -time, id_car FROM zapravka;");
            conn.execSQL("DROP TABLE zapravka;");

            conn.execSQL("CREATE TABLE IF NOT EXISTS r_dictionary_service_activity (id integer primary key autoincrement, name text, repeat_distance integer DEFAULT 0, repeat_month integer DEFAULT 0);");
            // period is copied into repeat_distance and period_time into repeat_month.
            conn.execSQL("INSERT INTO r_dictionary_service_activity (id, name, repeat_distance, repeat_month)  SELECT id, name, period, period_time FROM to_rabota_spravochnik;");
            conn.execSQL("DROP TABLE to_rabota_spravochnik;");

            conn.execSQL("CREATE TABLE IF NOT EXISTS r_service (  id integer primary key autoincrement,  dictionary_service_activity_id integer,  cost_detail double,  cost_work double,  info text,  odometer integer,  created integer,   car_id integer);");
            // detail becomes dictionary_service_activity_id and created is stored as -time.
            // repair_spravochnik is dropped next without being copied anywhere.
            conn.execSQL("INSERT INTO r_service(id, dictionary_service_activity_id, cost_detail, cost_work, info, odometer, created, car_id)  SELECT id, detail, cost_detail, cost_work, info, odometr, -time, id_car FROM to_rabota;");
            conn.execSQL("DROP TABLE to_rabota;");
            conn.execSQL("DROP TABLE repair_spravochnik");

            conn.execSQL("CREATE TABLE IF NOT EXISTS r_repair (id integer primary key autoincrement,  name text,  cost_detail double,  cost_work double,  info text,  odometer integer,  created integer,   other integer,   car_id integer);");
            // Columns map by position, renaming odometr to odometer, time to created and id_car to
            // car_id.
            conn.execSQL("INSERT INTO r_repair (id, name, cost_detail, cost_work, info, odometer, created, other, car_id)  SELECT id, name, cost_detail, cost_work, info, odometr, time, other, id_car FROM repair;");
            conn.execSQL("DROP TABLE repair;");

            // Reports the schema change through UtilsSync using the static context, which is why
            // context must be set before migrating.
            UtilsSync.dbChanged(context);
        }
    };

    /**
     * Adds a sort key to fuel types and fills it so text ordering follows the numbers.
     */
    private static final Migration MIGRATION_9_10 = new Migration(9,10) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {

            // An error from the ALTER, such as the column already existing, is printed and
            // ignored, so the UPDATEs below still run.
            try {
                conn.execSQL("ALTER TABLE r_dictionary_fuel_type ADD COLUMN sort text;");
            } catch (Throwable e) { // проверяем поле на его наличие
                e.printStackTrace();
            }

            // Zero-padding to three characters makes a text sort give '080' < '098g' < '100'.
            // Unpadded, '80' would sort after '100'. An UPDATE whose name matches no row changes
            // nothing.
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '080' where name = '80';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '087' where name = '87';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '089' where name = '89';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '091' where name = '91';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '092' where name = '92';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '093' where name = '93';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '095' where name = '95';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '095g' where name = '95g';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '098' where name = '98';");
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = '098g' where name = '98g';");

            // Matches only rows whose name equals the string for the current device language;
            // under a different language the UPDATE affects no rows.
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = name where name = ?;", new String[]{context.getString(R.string.Gas)});
            conn.execSQL("UPDATE r_dictionary_fuel_type set sort = name where name = ?;", new String[]{context.getString(R.string.DT)});

            // The new row gets the next autoincrement id and is inserted without checking for an
            // existing '100'.
            conn.execSQL("INSERT INTO r_dictionary_fuel_type (name, sort) VALUES ('100', '100');");
            UtilsSync.dbChanged(context);
        }
    };
    /**
     * Sets empty or missing prices to 0. SQLite lets text be stored in a double column, so
     * LENGTH(...)=0 catches empty strings as well as NULL.
     */
    private static final Migration MIGRATION_10_11 = new Migration(10,11) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {
            conn.execSQL("UPDATE r_refuel set price_per_volume = 0 where price_per_volume IS NULL OR LENGTH(price_per_volume)=0;");
            conn.execSQL("UPDATE r_fuel_prices_by_station set price = 0 where price IS NULL OR LENGTH(price)=0;");
        }
    };
    private static final Migration MIGRATION_11_12 = new Migration(11,12) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {
            // Existing refuels get is_full 0. dbChanged is reached only if the ALTER succeeds; an
            // error, such as the column already existing, is printed and skipped.
            try {
                conn.execSQL("ALTER TABLE r_refuel ADD COLUMN is_full integer default 0;");
                UtilsSync.dbChanged(context);
            } catch (Throwable e) {// проверяем поле на его наличие
                e.printStackTrace();
            }
        }
    };
    /**
     * An empty step from 12 down to 11 that leaves the schema as it is. It also runs, without
     * effect, at the end of onCreate.
     */
    private static final Migration MIGRATION_12_11 = new Migration(12,11) {
        @Override
        public void migrate(final SupportSQLiteDatabase conn) {

        }
    };

    /**
     * Drops the cached reference without closing it, so the next call builds a new Room object and
     * stores the new Context. It is synchronized on the class like getInstance, so the two cannot
     * interleave.
     */
    public synchronized static CarRoomDB reinitInstance(Context _context) {
        INSTANCE = null;
        return getInstance(_context);
    }

    /**
     * Only the first call after a reset builds the database; later calls return the cached
     * instance and ignore their Context.
     */
    public static synchronized CarRoomDB getInstance(final Context _context) {
        if (INSTANCE == null) {
            if (INSTANCE == null) {
                context = _context;
                Log.i("CarRoomDB", "Init database");

                // The same array is passed to Room as upgrades and iterated by onCreate, so both
                // paths run identical steps from 8 onward.
                migrationsOnCreate = new Migration[] {
                        MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_11
                };

                // The file is named "auto". allowMainThreadQueries lets DAO calls run on the UI
                // thread.
                INSTANCE = Room.databaseBuilder(_context.getApplicationContext(), CarRoomDB.class, "auto")
                        .addCallback(roomCallback).addMigrations(MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                        .addMigrations(migrationsOnCreate)
                        .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                        .allowMainThreadQueries()
                        .build();
                // Asking the helper for a database opens the file here, so creation, migrations
                // and onOpen all run inside this call rather than on first DAO use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    INSTANCE.getOpenHelper().getReadableDatabase().disableWriteAheadLogging();
                    INSTANCE.getOpenHelper().getWritableDatabase().disableWriteAheadLogging();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null until getInstance(Context) has completed once.
     */
    public static CarRoomDB getInstance() {
        return INSTANCE;
    }

    /**
     * Precondition: getInstance(Context) has run; otherwise INSTANCE is null and this throws
     * NullPointerException.
     */
    public static SupportSQLiteDatabase getReadableDatabase() {
        return INSTANCE.getOpenHelper().getReadableDatabase();
    }

    /**
     * Same precondition as getReadableDatabase; this returns the helper's writable connection.
     */
    public static SupportSQLiteDatabase getWritableDatabase() {
        return INSTANCE.getOpenHelper().getWritableDatabase();
    }
}
