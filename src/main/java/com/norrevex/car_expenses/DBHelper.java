/*
 * Creates and migrates the SQLite database "auto", which holds cars, refuelling records, stations,
 * fuel grades, maintenance records with their catalogue of work types, and repairs. onCreate
 * builds the current schema and seeds one default car plus station, fuel and maintenance catalogue
 * rows. onUpgrade brings an older file to the same shape through cumulative steps keyed on
 * oldVersion. Both rely on the first car getting id 1, which is the default id_car for refuelling,
 * maintenance and repair rows. The Context is kept for localized seed names, storage paths and the
 * post-upgrade call.
 */
package com.norrevex.car_expenses;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.norrevex.car_expenses.utils.UtilsSync;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file, passing its stored
     * version as oldVersion. Each new change needs its own oldVersion < N block there and the same
     * change in onCreate, because a fresh install never runs onUpgrade.
     */
    public static final int DB_VERSION = 8;
    public static final String DB_NAME = "auto";

    /**
     * Used after construction: onCreate and onUpgrade read string resources, and onUpgrade builds
     * storage folder paths from them.
     */
    private Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context=context;
    }

    /**
     * Runs only when no database file exists yet. The helper wraps it in a transaction, so a
     * failing statement leaves no half-built schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created first and seeded first below, so the default car receives autoincrement id 1,
        // the value the id_car columns default to.
        db.execSQL("create table car (id_car integer primary key autoincrement, " +
                "name text, " +
                "actual integer  default 1)");

        db.execSQL("create table gas_station (" +
                "id integer primary key autoincrement," +
                "name integer," +
                "fuel integer," +
                "price double," +
                "time integer);");

        db.execSQL("create table station (" +
                "id integer primary key autoincrement," +
                "name text);");

        db.execSQL("create table fuel (" +
                "id integer primary key autoincrement," +
                "fuel text);");

        // id_car links each refuelling row to a car and defaults to 1. ON DELETE CASCADE takes
        // effect only when SQLite foreign keys are enabled on the connection.
        db.execSQL("create table zapravka (" +
                "id integer primary key autoincrement," +
                "station integer," +
                "odometr integer," +
                "price_litr double," +
                "litr double," +
                "time integer," +
                "id_car integer default 1 REFERENCES car ON DELETE CASCADE);");

        // Catalogue of maintenance work types: to_rabota.detail holds an id from this table, which
        // the maintenance list adapter turns into a name. period_time defaults to 0, so rows
        // inserted without it get 0.
        db.execSQL("create table to_rabota_spravochnik (" +
                "id integer primary key autoincrement," +
                "name integer," +
                "period_time integer default 0," +
                "period integer);");

        // The maintenance list adapter negates time before formatting, so values here are expected
        // as negative timestamps.
        db.execSQL("create table to_rabota (" +
                "id integer primary key autoincrement," +
                "detail integer," +
                "cost_detail double," +
                "cost_work double," +
                "info text," +
                "odometr integer," +
                "time integer," +
                "id_car integer default 1 REFERENCES car ON DELETE CASCADE);");

        db.execSQL("create table repair_spravochnik (" +
                "id integer primary key autoincrement," +
                "name integer);");

        // repair stores its name as text directly, unlike to_rabota, which stores an id into its
        // catalogue.
        db.execSQL("create table repair (" +
                "id integer primary key autoincrement," +
                "name text," +
                "cost_detail double," +
                "cost_work double," +
                "info text," +
                "odometr integer," +
                "time integer," +
                "other int," +
                "id_car integer default 1 REFERENCES car ON DELETE CASCADE);");

        //Вбиваем стандартные данные
        ContentValues cv0 = new ContentValues();
        // The localized base name gets " 1" appended; the version-7 upgrade step inserts the same
        // row.
        cv0.put("name", context.getString(R.string.My_car) + " 1");
        db.insert("car", null, cv0);
        cv0.clear();

        // One ContentValues is reused: each put replaces name, so every insert adds one station,
        // and ids follow insertion order.
        ContentValues cv = new ContentValues();
        cv.put("name", "Aero");
        db.insert("station", null, cv);
        cv.put("name", "Agip");
        db.insert("station", null, cv);
        cv.put("name", "ARCO");
        db.insert("station", null, cv);
        cv.put("name", "British Petroleum");
        db.insert("station", null, cv);
        cv.put("name", "Chevron");
        db.insert("station", null, cv);
        cv.put("name", "CircleK");
        db.insert("station", null, cv);
        cv.put("name", "CITGO");
        db.insert("station", null, cv);
        cv.put("name", "Dd");
        db.insert("station", null, cv);
        cv.put("name", "Eleven");
        db.insert("station", null, cv);
        cv.put("name", "Esso");
        db.insert("station", null, cv);
        cv.put("name", "Exxon");
        db.insert("station", null, cv);
        cv.put("name", "IP");
        db.insert("station", null, cv);
        cv.put("name", "KLO");
        db.insert("station", null, cv);
        cv.put("name", "Liberty");
        db.insert("station", null, cv);
        cv.put("name", "Lukoil");
        db.insert("station", null, cv);
        cv.put("name", "Nestle");
        db.insert("station", null, cv);
        cv.put("name", "OKKO");
        db.insert("station", null, cv);
        cv.put("name", "Phillips 66");
        db.insert("station", null, cv);
        cv.put("name", "Pure");
        db.insert("station", null, cv);
        cv.put("name", "Shell");
        db.insert("station", null, cv);
        cv.put("name", "Sunoco");
        db.insert("station", null, cv);
        cv.put("name", "Texaco");
        db.insert("station", null, cv);
        cv.put("name", "Valero");
        db.insert("station", null, cv);
        cv.put("name", "Ассоциация Гранд");
        db.insert("station", null, cv);
        cv.put("name", "Башнефть");
        db.insert("station", null, cv);
        cv.put("name", "Бензоил");
        db.insert("station", null, cv);
        cv.put("name", "ВАЛАР");
        db.insert("station", null, cv);
        cv.put("name", "ВР");
        db.insert("station", null, cv);
        cv.put("name", "Газоил");
        db.insert("station", null, cv);
        cv.put("name", "Газпромнефть");
        db.insert("station", null, cv);
        cv.put("name", "Золотой Гепард");
        db.insert("station", null, cv);
        cv.put("name", "Касмала");
        db.insert("station", null, cv);
        cv.put("name", "Кириши");
        db.insert("station", null, cv);
        cv.put("name", "Лукоил");
        db.insert("station", null, cv);
        cv.put("name", "Магистраль");
        db.insert("station", null, cv);
        cv.put("name", "Митекс");
        db.insert("station", null, cv);
        cv.put("name", "МТК");
        db.insert("station", null, cv);
        cv.put("name", "Ника");
        db.insert("station", null, cv);
        cv.put("name", "Октан");
        db.insert("station", null, cv);
        cv.put("name", "Олти");
        db.insert("station", null, cv);
        cv.put("name", "Петрол");
        db.insert("station", null, cv);
        cv.put("name", "Петролина");
        db.insert("station", null, cv);
        cv.put("name", "ПТК");
        db.insert("station", null, cv);
        cv.put("name", "Роснефть");
        db.insert("station", null, cv);
        cv.put("name", "Северное");
        db.insert("station", null, cv);
        cv.put("name", "Сиб ойл");
        db.insert("station", null, cv);
        cv.put("name", "Славнефть");
        db.insert("station", null, cv);
        cv.put("name", "Статойл");
        db.insert("station", null, cv);
        cv.put("name", "Татнефть");
        db.insert("station", null, cv);
        cv.put("name", "ТНК");
        db.insert("station", null, cv);
        cv.put("name", "ТрансСиб");
        db.insert("station", null, cv);
        cv.put("name", "Тратсоил");
        db.insert("station", null, cv);
        cv.put("name", "ТЭЯ АЗК");
        db.insert("station", null, cv);
        cv.put("name", "Укрнафта");
        db.insert("station", null, cv);
        cv.put("name", "Укртатнафта");
        db.insert("station", null, cv);
        cv.put("name", "Фаворит");
        db.insert("station", null, cv);
        cv.put("name", "Фаэтон");
        db.insert("station", null, cv);
        cv.put("name", "Энергия");
        db.insert("station", null, cv);
        cv.put("name", "Юкос");
        db.insert("station", null, cv);
        cv.clear();


        // Fuel grades are seeded the same way; the last two names come from localized resources.
        ContentValues cv1 = new ContentValues();
        cv1.put("fuel", "80");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "87");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "89");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "92");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "93");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "95");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "95g");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "98");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", "98g");
        db.insert("fuel", null, cv1);
        cv1.put("fuel", context.getString(R.string.Gas));
        db.insert("fuel", null, cv1);
        cv1.put("fuel", context.getString(R.string.DT));
        db.insert("fuel", null, cv1);
        cv1.clear();


        // cv2 is reused without clearing, so keys carry forward. period_time put as 12 with
        // Motornoe_maslo_masl9nii_filtr stays 12 for Svechi_Zajiganiya through Zad_torm_kol until
        // Remen_grm sets 48, and Maslo_v_korobke_peredach inherits 24 from Tosol. The first two
        // rows never get period_time and take the column default 0.
        ContentValues cv2 = new ContentValues();
        cv2.put("name", context.getString(R.string.Shetki_stekloochistitel9));
        cv2.put("period", 0);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Shinomontaj));
        cv2.put("period", 0);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Motornoe_maslo_masl9nii_filtr));
        cv2.put("period", 10000);
        cv2.put("period_time", 12);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Svechi_Zajiganiya));
        cv2.put("period", 20000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Toplivnii_filtr));
        cv2.put("period", 30000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Per_tor_kol));
        cv2.put("period", 30000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Vozdushnii_filtr));
        cv2.put("period", 30000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Salonnii_filtr));
        cv2.put("period", 30000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Zad_torm_kol));
        cv2.put("period", 60000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Remen_grm));
        cv2.put("period", 60000);
        cv2.put("period_time", 48);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Nat9jnoi_rolik_grm));
        cv2.put("period", 60000);
        cv2.put("period_time", 48);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Remen_generatora));
        cv2.put("period", 60000);
        cv2.put("period_time", 48);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Antifriz));
        cv2.put("period", 60000);
        cv2.put("period_time", 24);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Tosol));
        cv2.put("period", 60000);
        cv2.put("period_time", 24);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.put("name", context.getString(R.string.Maslo_v_korobke_peredach));
        cv2.put("period", 100000);
        db.insert("to_rabota_spravochnik", null, cv2);
        cv2.clear();
    }

    /**
     * The steps are separate if blocks, not else-if, so an old file runs every later step in
     * order. From version 5, for example, the <6, <7 and <8 blocks all run, ending at the current
     * schema. newVersion is not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //2-3
        if (oldVersion < 3) {
            ContentValues cv2 = new ContentValues();
            cv2.put("name", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            cv2.put("period", 0);
            db.insert("to_rabota_spravochnik", null, cv2);
            cv2.clear();
        }

        //3-4
        if (oldVersion < 4) {
            // Adds the repair column that onCreate declares directly; existing rows get NULL.
            db.execSQL("ALTER TABLE repair ADD other int");
        }

        //4-5
        if (oldVersion < 5) {
            // Appends one fuel row, which takes the next id after the seeded grades.
            ContentValues cv1 = new ContentValues();
            cv1.put("fuel", "\ufffd\ufffd\ufffd");
            db.insert("fuel", null, cv1);
            cv1.clear();
        }

        //5-6
        if (oldVersion < 6) {
            // Moves the app's external-storage folder from the app_name resource name to the
            // path_name one. renameTo's boolean result is ignored, so a missing source folder
            // leaves the upgrade to continue unchanged.
            File sdCard = Environment.getExternalStorageDirectory(); //получаем путь к SD
            File from = new File(sdCard.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name));
            File to = new File(sdCard.getAbsolutePath() + "/" + context.getResources().getString(R.string.path_name));
            from.renameTo(to);
        }

        //6-7 Переход на мульти автомобильность
        if (oldVersion < 7) {
            // Files older than version 7 have no car table, so it is created and seeded here
            // exactly as in onCreate, giving the default car id 1.
            db.execSQL("create table car (id_car integer primary key autoincrement, " +
                    "name text, " +
                    "actual integer  default 1)");

            ContentValues cv = new ContentValues();
            cv.put("name", context.getString(R.string.My_car) + " 1");
            db.insert("car", null, cv);
            cv.clear();

            // SQLite only allows adding a NOT NULL column with a non-null default. DEFAULT 1
            // assigns every existing refuelling, maintenance and repair row to the car just
            // created.
            db.execSQL("ALTER TABLE zapravka ADD id_car integer NOT NULL CONSTRAINT constraint_zapr_id_car DEFAULT 1;");
            db.execSQL("ALTER TABLE to_rabota ADD id_car integer NOT NULL CONSTRAINT constraint_to_rabota_id_car DEFAULT 1;");
            db.execSQL("ALTER TABLE repair ADD id_car integer NOT NULL CONSTRAINT constraint_repair_id_car DEFAULT 1;");
        }

        //7-8
        if (oldVersion < 8) {
            // Existing catalogue rows get 0, matching the default in onCreate.
            db.execSQL("ALTER TABLE to_rabota_spravochnik ADD period_time integer DEFAULT 0;");
        }

        // Runs once after all applicable steps, and only on upgrade; onCreate does not call it.
        UtilsSync.dbChanged(context);
    }

}
