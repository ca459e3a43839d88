/*
 * Concrete Room database for the car expense data: it builds the SQLite open helper at schema
 * version 12, whose callback creates, drops and checks eight tables, and it also sets up change
 * tracking, wipes data and hands out one DAO instance per type. Room calls createOpenHelper and
 * createInvalidationTracker while setting up the database; the callback later creates tables on a
 * fresh file, checks the schema after migrations, and on open stores the connection in the
 * inherited mDatabase and starts the tracker. Registered callbacks in the inherited mCallbacks
 * list are told about create, open and destructive migration. The DAO accessors share this
 * instance as their lock and pass it to every DAO they build.
 */
package com.norrevex.car_expenses.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norrevex.car_expenses.db.dao.CarDao;
import com.norrevex.car_expenses.db.dao.CarDao_Impl;
import com.norrevex.car_expenses.db.dao.DictionaryFuelStationDao;
import com.norrevex.car_expenses.db.dao.DictionaryFuelStationDao_Impl;
import com.norrevex.car_expenses.db.dao.DictionaryFuelTypeDao;
import com.norrevex.car_expenses.db.dao.DictionaryFuelTypeDao_Impl;
import com.norrevex.car_expenses.db.dao.DictionaryServiceActivityDao;
import com.norrevex.car_expenses.db.dao.DictionaryServiceActivityDao_Impl;
import com.norrevex.car_expenses.db.dao.FuelPricesByStationDao;
import com.norrevex.car_expenses.db.dao.FuelPricesByStationDao_Impl;
import com.norrevex.car_expenses.db.dao.OdometerDao;
import com.norrevex.car_expenses.db.dao.OdometerDao_Impl;
import com.norrevex.car_expenses.db.dao.RefuelDao;
import com.norrevex.car_expenses.db.dao.RefuelDao_Impl;
import com.norrevex.car_expenses.db.dao.RepairDao;
import com.norrevex.car_expenses.db.dao.RepairDao_Impl;
import com.norrevex.car_expenses.db.dao.ServiceDao;
import com.norrevex.car_expenses.db.dao.ServiceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CarRoomDB_Impl extends CarRoomDB {
  // Each DAO field is volatile so that a thread reading it outside the lock sees a fully
  // constructed object; it stays null until its accessor is first called.
  private volatile RefuelDao _refuelDao;

  private volatile CarDao _carDao;

  private volatile FuelPricesByStationDao _fuelPricesByStationDao;

  private volatile DictionaryFuelStationDao _dictionaryFuelStationDao;

  private volatile DictionaryFuelTypeDao _dictionaryFuelTypeDao;

  private volatile DictionaryServiceActivityDao _dictionaryServiceActivityDao;

  private volatile ServiceDao _serviceDao;

  private volatile RepairDao _repairDao;

  private volatile OdometerDao _odometerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 12, and the first hash passed after it must equal the
    // identity hash written into room_master_table below, because RoomOpenHelper compares the two
    // on open to decide whether the file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only on a brand-new file; IF NOT EXISTS keeps a repeat run harmless. Columns such
        // as car_id are plain integers with no foreign key, so SQLite does not enforce links
        // between the tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_car` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `actual` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_refuel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `fuel_prices_by_station_id` INTEGER, `odometer` INTEGER, `price_per_volume` REAL, `volume` REAL, `created` INTEGER, `car_id` INTEGER, `is_full` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_dictionary_fuel_station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_dictionary_service_activity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `repeat_distance` INTEGER, `repeat_month` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_dictionary_fuel_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `sort` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_fuel_prices_by_station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `price` REAL, `edited` INTEGER, `dictionary_fuel_type_id` INTEGER, `dictionary_fuel_station_id` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_repair` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `cost_detail` REAL, `cost_work` REAL, `info` TEXT, `odometer` INTEGER, `other` INTEGER, `created` INTEGER, `car_id` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `r_service` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `dictionary_service_activity_id` INTEGER, `cost_detail` REAL, `cost_work` REAL, `info` TEXT, `odometer` INTEGER, `created` INTEGER, `car_id` INTEGER)");
        // Room keeps the schema hash in this table; the fixed id plus INSERT OR REPLACE means the
        // table never holds more than one row, rewritten on each create.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '09bba37cea7aafb07e72127084e4d280')");
      }

      // Used when a migration is missing and destructive fallback is allowed: all eight tables are
      // dropped, then createAllTables rebuilds them empty. room_master_table is not dropped here;
      // the INSERT OR REPLACE in createAllTables overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `r_car`");
        _db.execSQL("DROP TABLE IF EXISTS `r_refuel`");
        _db.execSQL("DROP TABLE IF EXISTS `r_dictionary_fuel_station`");
        _db.execSQL("DROP TABLE IF EXISTS `r_dictionary_service_activity`");
        _db.execSQL("DROP TABLE IF EXISTS `r_dictionary_fuel_type`");
        _db.execSQL("DROP TABLE IF EXISTS `r_fuel_prices_by_station`");
        _db.execSQL("DROP TABLE IF EXISTS `r_repair`");
        _db.execSQL("DROP TABLE IF EXISTS `r_service`");
        // mCallbacks is null when no callback was registered on the builder, so the loop is
        // skipped rather than failing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a new file, so callbacks can seed rows into tables that
      // already exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be set before the tracker starts, because the tracker and later queries go
      // through this connection; callbacks run last so they see a fully ready database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears leftover full-text sync triggers before migrations run so they cannot fire on
      // half-migrated tables; this schema creates none itself.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migrations here; onValidateSchema runs next to check the result.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Each table's expected shape is compared with what the file actually holds, and the first
      // mismatch stops the check; RoomOpenHelper turns a false result into an exception carrying
      // the expected and found text. Every column is nullable with no default, and only id has
      // primary key position 1; for example a migration that made r_car.actual TEXT would fail on
      // r_car and report both definitions.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity matches the column count, three for r_car; it only sizes the map
        // and does not limit it.
        final HashMap<String, TableInfo.Column> _columnsRCar = new HashMap<String, TableInfo.Column>(3);
        _columnsRCar.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRCar.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRCar.put("actual", new TableInfo.Column("actual", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign key and index sets are compared too, so an existing r_car that had
        // gained a foreign key or index would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRCar = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRCar = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRCar = new TableInfo("r_car", _columnsRCar, _foreignKeysRCar, _indicesRCar);
        // TableInfo.read inspects the live table in the file; a missing table reads back with no
        // columns and so fails the equality test.
        final TableInfo _existingRCar = TableInfo.read(_db, "r_car");
        if (!_infoRCar.equals(_existingRCar)) {
          return new RoomOpenHelper.ValidationResult(false, "r_car(com.norrevex.car_expenses.db.entity.Car).\n"
                  + " Expected:\n" + _infoRCar + "\n"
                  + " Found:\n" + _existingRCar);
        }
        // r_refuel expects eight columns, matching the CREATE statement above column for column; a
        // column added to the CREATE statement but not here would be reported as a mismatch on
        // every open.
        final HashMap<String, TableInfo.Column> _columnsRRefuel = new HashMap<String, TableInfo.Column>(8);
        _columnsRRefuel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("fuel_prices_by_station_id", new TableInfo.Column("fuel_prices_by_station_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("odometer", new TableInfo.Column("odometer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("price_per_volume", new TableInfo.Column("price_per_volume", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("volume", new TableInfo.Column("volume", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("car_id", new TableInfo.Column("car_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRefuel.put("is_full", new TableInfo.Column("is_full", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRRefuel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRRefuel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRRefuel = new TableInfo("r_refuel", _columnsRRefuel, _foreignKeysRRefuel, _indicesRRefuel);
        final TableInfo _existingRRefuel = TableInfo.read(_db, "r_refuel");
        if (!_infoRRefuel.equals(_existingRRefuel)) {
          return new RoomOpenHelper.ValidationResult(false, "r_refuel(com.norrevex.car_expenses.db.entity.Refuel).\n"
                  + " Expected:\n" + _infoRRefuel + "\n"
                  + " Found:\n" + _existingRRefuel);
        }
        // r_dictionary_fuel_station holds only an id and a name.
        final HashMap<String, TableInfo.Column> _columnsRDictionaryFuelStation = new HashMap<String, TableInfo.Column>(2);
        _columnsRDictionaryFuelStation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRDictionaryFuelStation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRDictionaryFuelStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRDictionaryFuelStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRDictionaryFuelStation = new TableInfo("r_dictionary_fuel_station", _columnsRDictionaryFuelStation, _foreignKeysRDictionaryFuelStation, _indicesRDictionaryFuelStation);
        final TableInfo _existingRDictionaryFuelStation = TableInfo.read(_db, "r_dictionary_fuel_station");
        if (!_infoRDictionaryFuelStation.equals(_existingRDictionaryFuelStation)) {
          return new RoomOpenHelper.ValidationResult(false, "r_dictionary_fuel_station(com.norrevex.car_expenses.db.entity.DictionaryFuelStation).\n"
                  + " Expected:\n" + _infoRDictionaryFuelStation + "\n"
                  + " Found:\n" + _existingRDictionaryFuelStation);
        }
        // r_dictionary_service_activity adds two integer columns, repeat_distance and
        // repeat_month, to the id and name.
        final HashMap<String, TableInfo.Column> _columnsRDictionaryServiceActivity = new HashMap<String, TableInfo.Column>(4);
        _columnsRDictionaryServiceActivity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRDictionaryServiceActivity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRDictionaryServiceActivity.put("repeat_distance", new TableInfo.Column("repeat_distance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRDictionaryServiceActivity.put("repeat_month", new TableInfo.Column("repeat_month", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRDictionaryServiceActivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRDictionaryServiceActivity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRDictionaryServiceActivity = new TableInfo("r_dictionary_service_activity", _columnsRDictionaryServiceActivity, _foreignKeysRDictionaryServiceActivity, _indicesRDictionaryServiceActivity);
        final TableInfo _existingRDictionaryServiceActivity = TableInfo.read(_db, "r_dictionary_service_activity");
        if (!_infoRDictionaryServiceActivity.equals(_existingRDictionaryServiceActivity)) {
          return new RoomOpenHelper.ValidationResult(false, "r_dictionary_service_activity(com.norrevex.car_expenses.db.entity.DictionaryServiceActivity).\n"
                  + " Expected:\n" + _infoRDictionaryServiceActivity + "\n"
                  + " Found:\n" + _existingRDictionaryServiceActivity);
        }
        // In r_dictionary_fuel_type the sort column is TEXT, so values in it order as strings
        // rather than numbers.
        final HashMap<String, TableInfo.Column> _columnsRDictionaryFuelType = new HashMap<String, TableInfo.Column>(3);
        _columnsRDictionaryFuelType.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRDictionaryFuelType.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRDictionaryFuelType.put("sort", new TableInfo.Column("sort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRDictionaryFuelType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRDictionaryFuelType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRDictionaryFuelType = new TableInfo("r_dictionary_fuel_type", _columnsRDictionaryFuelType, _foreignKeysRDictionaryFuelType, _indicesRDictionaryFuelType);
        final TableInfo _existingRDictionaryFuelType = TableInfo.read(_db, "r_dictionary_fuel_type");
        if (!_infoRDictionaryFuelType.equals(_existingRDictionaryFuelType)) {
          return new RoomOpenHelper.ValidationResult(false, "r_dictionary_fuel_type(com.norrevex.car_expenses.db.entity.DictionaryFuelType).\n"
                  + " Expected:\n" + _infoRDictionaryFuelType + "\n"
                  + " Found:\n" + _existingRDictionaryFuelType);
        }
        // r_fuel_prices_by_station refers to the fuel type and fuel station dictionaries only
        // through plain integer columns, so the check confirms types, not links.
        final HashMap<String, TableInfo.Column> _columnsRFuelPricesByStation = new HashMap<String, TableInfo.Column>(5);
        _columnsRFuelPricesByStation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRFuelPricesByStation.put("price", new TableInfo.Column("price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRFuelPricesByStation.put("edited", new TableInfo.Column("edited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRFuelPricesByStation.put("dictionary_fuel_type_id", new TableInfo.Column("dictionary_fuel_type_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRFuelPricesByStation.put("dictionary_fuel_station_id", new TableInfo.Column("dictionary_fuel_station_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRFuelPricesByStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRFuelPricesByStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRFuelPricesByStation = new TableInfo("r_fuel_prices_by_station", _columnsRFuelPricesByStation, _foreignKeysRFuelPricesByStation, _indicesRFuelPricesByStation);
        final TableInfo _existingRFuelPricesByStation = TableInfo.read(_db, "r_fuel_prices_by_station");
        if (!_infoRFuelPricesByStation.equals(_existingRFuelPricesByStation)) {
          return new RoomOpenHelper.ValidationResult(false, "r_fuel_prices_by_station(com.norrevex.car_expenses.db.entity.FuelPricesByStation).\n"
                  + " Expected:\n" + _infoRFuelPricesByStation + "\n"
                  + " Found:\n" + _existingRFuelPricesByStation);
        }
        // r_repair is the widest table, nine columns, with two REAL cost columns.
        final HashMap<String, TableInfo.Column> _columnsRRepair = new HashMap<String, TableInfo.Column>(9);
        _columnsRRepair.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("cost_detail", new TableInfo.Column("cost_detail", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("cost_work", new TableInfo.Column("cost_work", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("odometer", new TableInfo.Column("odometer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("other", new TableInfo.Column("other", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRRepair.put("car_id", new TableInfo.Column("car_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRRepair = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRRepair = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRRepair = new TableInfo("r_repair", _columnsRRepair, _foreignKeysRRepair, _indicesRRepair);
        final TableInfo _existingRRepair = TableInfo.read(_db, "r_repair");
        if (!_infoRRepair.equals(_existingRRepair)) {
          return new RoomOpenHelper.ValidationResult(false, "r_repair(com.norrevex.car_expenses.db.entity.Repair).\n"
                  + " Expected:\n" + _infoRRepair + "\n"
                  + " Found:\n" + _existingRRepair);
        }
        // r_service shares the cost, info, odometer, created and car_id columns of r_repair but
        // takes its name from a service activity id instead of a name column.
        final HashMap<String, TableInfo.Column> _columnsRService = new HashMap<String, TableInfo.Column>(8);
        _columnsRService.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("dictionary_service_activity_id", new TableInfo.Column("dictionary_service_activity_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("cost_detail", new TableInfo.Column("cost_detail", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("cost_work", new TableInfo.Column("cost_work", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("odometer", new TableInfo.Column("odometer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRService.put("car_id", new TableInfo.Column("car_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRService = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRService = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRService = new TableInfo("r_service", _columnsRService, _foreignKeysRService, _indicesRService);
        final TableInfo _existingRService = TableInfo.read(_db, "r_service");
        if (!_infoRService.equals(_existingRService)) {
          return new RoomOpenHelper.ValidationResult(false, "r_service(com.norrevex.car_expenses.db.entity.Service).\n"
                  + " Expected:\n" + _infoRService + "\n"
                  + " Found:\n" + _existingRService);
        }
        // Reached only when all eight tables matched, letting the open go on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "09bba37cea7aafb07e72127084e4d280", "6bce55c286ba602dc936a11fdf463bdc");
    // The file name comes from the builder configuration; a null name gives an in-memory database
    // under the support SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper; the
    // file itself is opened later, on first use.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // All eight tables are listed so that writes to any of them notify observers; a table left out
  // here would change without observers being refreshed. There are no full-text shadow tables or
  // views, so both maps stay empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "r_car","r_refuel","r_dictionary_fuel_station","r_dictionary_service_activity","r_dictionary_fuel_type","r_fuel_prices_by_station","r_repair","r_service");
  }

  // Must not run on the main thread: assertNotMainThread throws there before any row is touched.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight DELETEs run in one transaction, so either every table is emptied or, on an
      // error, none are.
      super.beginTransaction();
      // DELETE does not reset AUTOINCREMENT counters kept in sqlite_sequence, so if r_car last
      // used id 5, the next car inserted after clearing still gets id 6.
      _db.execSQL("DELETE FROM `r_car`");
      _db.execSQL("DELETE FROM `r_refuel`");
      _db.execSQL("DELETE FROM `r_dictionary_fuel_station`");
      _db.execSQL("DELETE FROM `r_dictionary_service_activity`");
      _db.execSQL("DELETE FROM `r_dictionary_fuel_type`");
      _db.execSQL("DELETE FROM `r_fuel_prices_by_station`");
      _db.execSQL("DELETE FROM `r_repair`");
      _db.execSQL("DELETE FROM `r_service`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block always ends the transaction, rolling back if setTransactionSuccessful
      // was not reached, then forces a full write-ahead log checkpoint; the returned cursor is
      // closed at once because only the side effect matters.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had an outer
      // transaction open; otherwise it shrinks the file after the bulk delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation says it needs, so Room can
  // check at build time that they were supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RefuelDao.class, RefuelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CarDao.class, CarDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FuelPricesByStationDao.class, FuelPricesByStationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DictionaryFuelStationDao.class, DictionaryFuelStationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DictionaryFuelTypeDao.class, DictionaryFuelTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DictionaryServiceActivityDao.class, DictionaryServiceActivityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceDao.class, ServiceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RepairDao.class, RepairDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OdometerDao.class, OdometerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so the returned set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations exist; upgrades rely on migrations given to the builder or on the
  // destructive path in dropAllTables.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // The first check avoids locking once the DAO exists; the second check inside the lock stops two
  // threads that both saw null from building two instances. The lock is this database object,
  // shared with every other accessor.
  @Override
  public RefuelDao refuelDao() {
    if (_refuelDao != null) {
      return _refuelDao;
    } else {
      synchronized(this) {
        if(_refuelDao == null) {
          _refuelDao = new RefuelDao_Impl(this);
        }
        return _refuelDao;
      }
    }
  }

  // Same double-checked pattern: at most one CarDao_Impl is built per database instance, and it is
  // handed this database.
  @Override
  public CarDao carDao() {
    if (_carDao != null) {
      return _carDao;
    } else {
      synchronized(this) {
        if(_carDao == null) {
          _carDao = new CarDao_Impl(this);
        }
        return _carDao;
      }
    }
  }

  // A first call here briefly waits if another thread holds the shared lock while building a
  // different DAO.
  @Override
  public FuelPricesByStationDao fuelPricesByStationDao() {
    if (_fuelPricesByStationDao != null) {
      return _fuelPricesByStationDao;
    } else {
      synchronized(this) {
        if(_fuelPricesByStationDao == null) {
          _fuelPricesByStationDao = new FuelPricesByStationDao_Impl(this);
        }
        return _fuelPricesByStationDao;
      }
    }
  }

  // The instance built here is cached in the volatile field and returned on every later call
  // without locking.
  @Override
  public DictionaryFuelStationDao dictionaryFuelStationDao() {
    if (_dictionaryFuelStationDao != null) {
      return _dictionaryFuelStationDao;
    } else {
      synchronized(this) {
        if(_dictionaryFuelStationDao == null) {
          _dictionaryFuelStationDao = new DictionaryFuelStationDao_Impl(this);
        }
        return _dictionaryFuelStationDao;
      }
    }
  }

  // Returns the cached DAO once set; the null check inside the lock guards against a concurrent
  // first call.
  @Override
  public DictionaryFuelTypeDao dictionaryFuelTypeDao() {
    if (_dictionaryFuelTypeDao != null) {
      return _dictionaryFuelTypeDao;
    } else {
      synchronized(this) {
        if(_dictionaryFuelTypeDao == null) {
          _dictionaryFuelTypeDao = new DictionaryFuelTypeDao_Impl(this);
        }
        return _dictionaryFuelTypeDao;
      }
    }
  }

  // Built lazily with the same locking scheme, so nothing is created unless the caller needs this
  // DAO.
  @Override
  public DictionaryServiceActivityDao dictionaryServiceActivityDao() {
    if (_dictionaryServiceActivityDao != null) {
      return _dictionaryServiceActivityDao;
    } else {
      synchronized(this) {
        if(_dictionaryServiceActivityDao == null) {
          _dictionaryServiceActivityDao = new DictionaryServiceActivityDao_Impl(this);
        }
        return _dictionaryServiceActivityDao;
      }
    }
  }

  // Lazily built and cached; the DAO receives this database for its queries and transactions.
  @Override
  public ServiceDao serviceDao() {
    if (_serviceDao != null) {
      return _serviceDao;
    } else {
      synchronized(this) {
        if(_serviceDao == null) {
          _serviceDao = new ServiceDao_Impl(this);
        }
        return _serviceDao;
      }
    }
  }

  // Same pattern as the other accessors: an unlocked read, then a locked check-and-create on first
  // use.
  @Override
  public RepairDao repairDao() {
    if (_repairDao != null) {
      return _repairDao;
    } else {
      synchronized(this) {
        if(_repairDao == null) {
          _repairDao = new RepairDao_Impl(this);
        }
        return _repairDao;
      }
    }
  }

  // The odometer DAO follows the same lazy creation; no table of its own is created or tracked in
  // this class, so it works through the tables listed above.
  @Override
  public OdometerDao odometerDao() {
    if (_odometerDao != null) {
      return _odometerDao;
    } else {
      synchronized(this) {
        if(_odometerDao == null) {
          _odometerDao = new OdometerDao_Impl(this);
        }
        return _odometerDao;
      }
    }
  }
}
