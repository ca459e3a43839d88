/*
 * Saves, changes and reads refuel rows of the r_refuel table through Room, mapping each Refuel
 * field to a column and back. The constructor prepares three statement adapters: insert, delete by
 * id, and full update by id. The write methods run those adapters inside a transaction. The
 * one-shot read methods bind their arguments into a pooled RoomSQLiteQuery, walk the cursor, and
 * close the cursor and release the statement in a finally block. Prices and volumes pass through a
 * shared BigDecimal/double converter, timestamps through a Date/long converter, and booleans are
 * stored as 1/0. Two queries join car, price and dictionary tables into nested RefuelEmbedded
 * objects; one of them returns LiveData that re-queries after changes to any joined table.
 */
package com.norrevex.car_expenses.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norrevex.car_expenses.db.converter.BigDecimalToDoubleConverter;
import com.norrevex.car_expenses.db.converter.DateToLongConverter;
import com.norrevex.car_expenses.db.entity.Car;
import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;
import com.norrevex.car_expenses.db.entity.DictionaryFuelType;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.db.entity.RefuelEmbedded;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements RefuelDao against one RoomDatabase. It keeps only the database, two converter
 * instances and three adapters, all set in the constructor and never reassigned, so no call leaves
 * state behind for the next one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RefuelDao_Impl implements RefuelDao {
  // Database that every statement and query runs against; it also supplies transactions and the
  // invalidation tracker used by the LiveData query.
  private final RoomDatabase __db;

  // One converter instance serves price_per_volume, volume, the joined station price and the
  // summed total. BigDecimal values go out as doubles and doubles come back as BigDecimal, so
  // stored amounts are limited to double precision.
  private final BigDecimalToDoubleConverter __bigDecimalToDoubleConverter = new BigDecimalToDoubleConverter();

  // Converts created timestamps and the date-range bounds between Date and the long stored in the
  // created column. The range filters compare those longs directly, so both the stored value and
  // the bounds must pass through this same converter.
  private final DateToLongConverter __dateToLongConverter = new DateToLongConverter();

  // Runs the INSERT used by insert(); built once in the constructor.
  private final EntityInsertionAdapter<Refuel> __insertionAdapterOfRefuel;

  // Runs the DELETE keyed only by id, used by delete().
  private final EntityDeletionOrUpdateAdapter<Refuel> __deletionAdapterOfRefuel;

  // Runs the full-row UPDATE keyed by id, used by update().
  private final EntityDeletionOrUpdateAdapter<Refuel> __updateAdapterOfRefuel;

  // Wires the three adapters to the given database. Each adapter supplies its SQL text and a bind
  // routine that copies Refuel fields into statement slots numbered from 1, in the order of the
  // SQL's placeholders.
  public RefuelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert SQL names its columns explicitly. Adding a field to Refuel therefore means
    // changing both this column list and the bind order below, or values land in the wrong
    // columns.
    this.__insertionAdapterOfRefuel = new EntityInsertionAdapter<Refuel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as an id that already exists, abort this
        // statement with an error instead of replacing the stored row. The eight placeholders
        // match bind slots 1 to 8 in column order.
        return "INSERT OR ABORT INTO `r_refuel` (`id`,`fuel_prices_by_station_id`,`odometer`,`price_per_volume`,`volume`,`created`,`car_id`,`is_full`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Binds slots 1–8 in the same order as the column list. The id is bound too, so an id
      // already set on the Refuel is inserted as given.
      @Override
      public void bind(SupportSQLiteStatement stmt, Refuel value) {
        // Each nullable boxed field gets bindNull when absent, because bindLong takes a primitive
        // and unboxing a null would throw.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }

        // A refuel not linked to a price row is stored with NULL here; the left joins in the
        // embedded queries rely on that to keep such refuels with empty price data.
        if (value.fuelPricesByStationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.fuelPricesByStationId);
        }

        if (value.odometer == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.odometer);
        }

        // The price goes through the converter first. The converter's result, not the field
        // itself, decides whether slot 4 gets NULL or a double.
        Double _tmp;
        _tmp = __bigDecimalToDoubleConverter.fromNumber(value.pricePerVolume);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, _tmp);
        }

        Double _tmp_1;
        _tmp_1 = __bigDecimalToDoubleConverter.fromNumber(value.volume);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, _tmp_1);
        }

        Long _tmp_2;
        // created is stored as the converter's long, the same value the date-range filters later
        // compare against.
        _tmp_2 = __dateToLongConverter.fromDate(value.created);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }

        // The read queries select by car_id = ?, so a refuel saved with a null carId is never
        // returned by any car-filtered query here.
        if (value.carId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.carId);
        }

        // is_full keeps three states: true is stored as 1, false as 0 and null as NULL, rather
        // than collapsing null into false.
        final Integer _tmp_3;
        if (value.isFull == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isFull ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
      }
    };
    this.__deletionAdapterOfRefuel = new EntityDeletionOrUpdateAdapter<Refuel>(__db) {
      @Override
      public String createQuery() {
        // Only the id matters for deletion; the other fields of the passed Refuel are ignored. A
        // null id binds NULL, which `id = ?` never matches, so nothing is deleted.
        return "DELETE FROM `r_refuel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Refuel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfRefuel = new EntityDeletionOrUpdateAdapter<Refuel>(__db) {
      @Override
      public String createQuery() {
        // Every column, the id included, is rewritten. The id is bound twice, in slot 1 for SET
        // and slot 9 for WHERE, with the same value, so the key itself never changes. A Refuel
        // whose id matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `r_refuel` SET `id` = ?,`fuel_prices_by_station_id` = ?,`odometer` = ?,`price_per_volume` = ?,`volume` = ?,`created` = ?,`car_id` = ?,`is_full` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Refuel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }

        if (value.fuelPricesByStationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.fuelPricesByStationId);
        }

        if (value.odometer == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.odometer);
        }

        Double _tmp;
        _tmp = __bigDecimalToDoubleConverter.fromNumber(value.pricePerVolume);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, _tmp);
        }

        Double _tmp_1;
        _tmp_1 = __bigDecimalToDoubleConverter.fromNumber(value.volume);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, _tmp_1);
        }

        Long _tmp_2;
        _tmp_2 = __dateToLongConverter.fromDate(value.created);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }

        if (value.carId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.carId);
        }

        final Integer _tmp_3;
        if (value.isFull == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isFull ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }

        // Slot 9 feeds the WHERE clause. Placeholders are numbered in textual order and the WHERE
        // follows the eight SET targets, so this binding must stay last.
        if (value.id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.id);
        }
      }
    };
  }

  // Returns the rowid that SQLite reports for the new row. The transaction commits only if
  // insertAndReturnId returns normally. An exception skips setTransactionSuccessful, and
  // endTransaction in finally then rolls the insert back.
  @Override
  public long insert(final Refuel refuel) {
    // Fails fast when this blocking call runs while a suspending transaction is open. The same
    // check comes before every synchronous query here; the LiveData query has no such check
    // because its callable runs later.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRefuel.insertAndReturnId(refuel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the same commit-or-roll-back pattern as insert. The affected-row count from handle is
  // dropped, so callers cannot tell whether a row was actually removed.
  @Override
  public void delete(final Refuel refuel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRefuel.handle(refuel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Transactional full-row update. As with delete, the number of changed rows is not returned, so
  // an update of a missing id is silent.
  @Override
  public void update(final Refuel refuel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRefuel.handle(refuel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Counts rows with a non-null id across all cars. COUNT without GROUP BY always yields exactly
  // one row, so the null branches only cover an unexpected empty cursor; an empty table gives 0,
  // not null.
  @Override
  public Long getCount() {
    final String _sql = "SELECT COUNT(id) FROM r_refuel";
    // The second argument is the number of placeholders, here none. acquire takes a pooled query
    // object that release in finally hands back, so release must run even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passes no cancellation signal and asks for no copied cursor, so the cursor reads from the
    // database until it is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same count, limited to one car. A null carId binds NULL, and `car_id == NULL` is never true in
  // SQL, so the result is 0 rather than the number of rows without a car.
  @Override
  public Long getCount(final Long carId) {
    final String _sql = "SELECT COUNT(id) FROM r_refuel where r_refuel.car_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads at most one row. With a null id or no match the cursor is empty and the method returns
  // null.
  @Override
  public Refuel getById(final Long id) {
    final String _sql = "SELECT * FROM r_refuel where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, so the mapping does
      // not depend on the column order SELECT * returns. A missing column fails at this point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFuelPricesByStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_prices_by_station_id");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfPricePerVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_volume");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      final int _cursorIndexOfIsFull = CursorUtil.getColumnIndexOrThrow(_cursor, "is_full");
      final Refuel _result;
      // Only the first row is read; if several rows shared the id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new Refuel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFuelPricesByStationId)) {
          _result.fuelPricesByStationId = null;
        } else {
          _result.fuelPricesByStationId = _cursor.getLong(_cursorIndexOfFuelPricesByStationId);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _result.odometer = null;
        } else {
          _result.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
        // A NULL column is passed on as null instead of being read with getDouble. That way the
        // converter, not the cursor, decides what an absent price becomes.
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfPricePerVolume)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfPricePerVolume);
        }
        _result.pricePerVolume = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfVolume);
        }
        _result.volume = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
        }
        // created is rebuilt from the stored long by the converter paired with the fromDate call
        // used on write.
        _result.created = __dateToLongConverter.toDate(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _result.carId = null;
        } else {
          _result.carId = _cursor.getLong(_cursorIndexOfCarId);
        }
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsFull)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFull);
        }
        // Any non-zero stored integer reads as true: 1 and 2 both give true, 0 gives false, and
        // NULL gives null.
        _result.isFull = _tmp_3 == null ? null : _tmp_3 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads one car's refuels within a created-date window, each with its car and, when linked, its
  // station price, station name and fuel type. Rows are ordered by odometer descending, then
  // created descending, so the highest reading comes first and, at equal readings, the newer entry
  // comes first. Returns an empty list when nothing matches.
  @Override
  public List<RefuelEmbedded> getAllEmbeddedOrderByOdometer(final Long carId, final Date dateStart,
      final Date dateEnd) {
    // The inner join drops refuels whose car_id has no r_car row, while the left joins keep
    // refuels without a price link and leave those joined columns NULL. Joined columns get
    // p_-prefixed aliases so they don't collide with r_refuel's own id. Each date bound is
    // inclusive, and `? is null OR ...` switches a bound off when it is null.
    final String _sql = "SELECT r_refuel.*, r_fuel_prices_by_station.price as p_fuel_prices_by_station_price, r_dictionary_fuel_station.name as p_fuel_prices_by_station_p_station_name, r_dictionary_fuel_station.id as p_fuel_prices_by_station_p_station_id, r_dictionary_fuel_type.name as p_fuel_prices_by_station_p_type_name, r_dictionary_fuel_type.id as p_fuel_prices_by_station_p_type_id, r_car.name as p_car_name, r_car.actual as p_car_actual, r_car.id as p_car_id FROM r_refuel inner join r_car on r_car.id == r_refuel.car_id left join r_fuel_prices_by_station on r_fuel_prices_by_station.id == r_refuel.fuel_prices_by_station_id left join r_dictionary_fuel_station on r_dictionary_fuel_station.id == r_fuel_prices_by_station.dictionary_fuel_station_id left join r_dictionary_fuel_type on r_dictionary_fuel_type.id == r_fuel_prices_by_station.dictionary_fuel_type_id where r_refuel.car_id == ? AND (? is null OR r_refuel.created >= ?) AND (? is null OR r_refuel.created <= ?) order by r_refuel.odometer desc, r_refuel.created desc";
    // Five slots are needed: car id, then dateStart twice and dateEnd twice, because each date is
    // used once in the null test and once in the comparison.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    // Example: a null dateStart and a dateEnd converting to 1000 bind NULL, NULL, 1000, 1000. That
    // keeps every refuel of the car whose stored created is at most 1000.
    _argIndex = 2;
    final Long _tmp;
    _tmp = __dateToLongConverter.fromDate(dateStart);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Long _tmp_1;
    _tmp_1 = __dateToLongConverter.fromDate(dateStart);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    final Long _tmp_2;
    _tmp_2 = __dateToLongConverter.fromDate(dateEnd);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 5;
    final Long _tmp_3;
    _tmp_3 = __dateToLongConverter.fromDate(dateEnd);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<RefuelEmbedded> _result;
    // Indices are fetched by name. The p_ aliases in the SQL above must match these strings
    // exactly, or the lookup throws before any row is read.
    final int _fk_noColumnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _fk_noColumnIndexOfFuelPricesByStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_prices_by_station_id");
    final int _fk_noColumnIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
    final int _fk_noColumnIndexOfPricePerVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_volume");
    final int _fk_noColumnIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
    final int _fk_noColumnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
    final int _fk_noColumnIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
    final int _fk_noColumnIndexOfIsFull = CursorUtil.getColumnIndexOrThrow(_cursor, "is_full");
    final int _fk_cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_price");
    final int _fk_cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_station_name");
    final int _fk_cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_station_id");
    final int _fk_cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_type_name");
    final int _fk_cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_type_id");
    final int _fk_cursorIndexOfName_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_car_name");
    final int _fk_cursorIndexOfActual = CursorUtil.getColumnIndexOrThrow(_cursor, "p_car_actual");
    final int _fk_cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_car_id");
      // The list is sized to the row count, so it never has to grow while filling.
      _result = new ArrayList<RefuelEmbedded>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RefuelEmbedded _item;
        final Refuel _tmpRefuel;
        // A nested object is built only when at least one of its columns is non-null. A row where
        // all eight refuel columns are NULL gives a null refuel in the item rather than an empty
        // Refuel.
        if (! (_cursor.isNull(_fk_noColumnIndexOfId) && _cursor.isNull(_fk_noColumnIndexOfFuelPricesByStationId) && _cursor.isNull(_fk_noColumnIndexOfOdometer) && _cursor.isNull(_fk_noColumnIndexOfPricePerVolume) && _cursor.isNull(_fk_noColumnIndexOfVolume) && _cursor.isNull(_fk_noColumnIndexOfCreated) && _cursor.isNull(_fk_noColumnIndexOfCarId) && _cursor.isNull(_fk_noColumnIndexOfIsFull))) {
              _tmpRefuel = new Refuel();
              if (_cursor.isNull(_fk_noColumnIndexOfId)) {
                _tmpRefuel.id = null;
              } else {
                _tmpRefuel.id = _cursor.getLong(_fk_noColumnIndexOfId);
              }
              if (_cursor.isNull(_fk_noColumnIndexOfFuelPricesByStationId)) {
                _tmpRefuel.fuelPricesByStationId = null;
              } else {
                _tmpRefuel.fuelPricesByStationId = _cursor.getLong(_fk_noColumnIndexOfFuelPricesByStationId);
              }
              if (_cursor.isNull(_fk_noColumnIndexOfOdometer)) {
                _tmpRefuel.odometer = null;
              } else {
                _tmpRefuel.odometer = _cursor.getLong(_fk_noColumnIndexOfOdometer);
              }
              final Double _tmp_4;
              if (_cursor.isNull(_fk_noColumnIndexOfPricePerVolume)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getDouble(_fk_noColumnIndexOfPricePerVolume);
              }
              _tmpRefuel.pricePerVolume = __bigDecimalToDoubleConverter.toNumber(_tmp_4);
              final Double _tmp_5;
              if (_cursor.isNull(_fk_noColumnIndexOfVolume)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getDouble(_fk_noColumnIndexOfVolume);
              }
              _tmpRefuel.volume = __bigDecimalToDoubleConverter.toNumber(_tmp_5);
              final Long _tmp_6;
              if (_cursor.isNull(_fk_noColumnIndexOfCreated)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getLong(_fk_noColumnIndexOfCreated);
              }
              _tmpRefuel.created = __dateToLongConverter.toDate(_tmp_6);
              if (_cursor.isNull(_fk_noColumnIndexOfCarId)) {
                _tmpRefuel.carId = null;
              } else {
                _tmpRefuel.carId = _cursor.getLong(_fk_noColumnIndexOfCarId);
              }
              final Integer _tmp_7;
              if (_cursor.isNull(_fk_noColumnIndexOfIsFull)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getInt(_fk_noColumnIndexOfIsFull);
              }
              _tmpRefuel.isFull = _tmp_7 == null ? null : _tmp_7 != 0;
            }  else  {
              _tmpRefuel = null;
            }
        final FuelPricesByStationEmbeded _tmpFuelPricesByStation;
        // The price group is null only when all five joined price, station and type columns are
        // NULL, which is what a refuel without a matching price row produces through the left
        // joins. Otherwise each part is decided on its own: for example, a price row with no
        // station yields a filled price and a null dictionaryFuelStation.
        if (! (_cursor.isNull(_fk_cursorIndexOfPrice) && _cursor.isNull(_fk_cursorIndexOfName) && _cursor.isNull(_fk_cursorIndexOfId) && _cursor.isNull(_fk_cursorIndexOfName_1) && _cursor.isNull(_fk_cursorIndexOfId_1))) {
              final FuelPricesByStation _tmp_8;
              // This FuelPricesByStation is created from the price column alone, so only its price
              // field is filled here.
              if (!(_cursor.isNull(_fk_cursorIndexOfPrice))) {
                _tmp_8 = new FuelPricesByStation();
                final Double _tmp_9;
                if (_cursor.isNull(_fk_cursorIndexOfPrice)) {
                  _tmp_9 = null;
                } else {
                  _tmp_9 = _cursor.getDouble(_fk_cursorIndexOfPrice);
                }
                _tmp_8.price = __bigDecimalToDoubleConverter.toNumber(_tmp_9);
              }  else  {
                _tmp_8 = null;
              }
              final DictionaryFuelStation _tmp_10;
              // The station is built when its name or its id is present, so a station with a null
              // name but a known id still appears.
              if (! (_cursor.isNull(_fk_cursorIndexOfName) && _cursor.isNull(_fk_cursorIndexOfId))) {
                _tmp_10 = new DictionaryFuelStation();
                if (_cursor.isNull(_fk_cursorIndexOfName)) {
                  _tmp_10.name = null;
                } else {
                  _tmp_10.name = _cursor.getString(_fk_cursorIndexOfName);
                }
                if (_cursor.isNull(_fk_cursorIndexOfId)) {
                  _tmp_10.id = null;
                } else {
                  _tmp_10.id = _cursor.getLong(_fk_cursorIndexOfId);
                }
              }  else  {
                _tmp_10 = null;
              }
              final DictionaryFuelType _tmp_11;
              // The fuel type follows the same rule as the station, independently of it: either
              // its name or its id is enough.
              if (! (_cursor.isNull(_fk_cursorIndexOfName_1) && _cursor.isNull(_fk_cursorIndexOfId_1))) {
                _tmp_11 = new DictionaryFuelType();
                if (_cursor.isNull(_fk_cursorIndexOfName_1)) {
                  _tmp_11.name = null;
                } else {
                  _tmp_11.name = _cursor.getString(_fk_cursorIndexOfName_1);
                }
                if (_cursor.isNull(_fk_cursorIndexOfId_1)) {
                  _tmp_11.id = null;
                } else {
                  _tmp_11.id = _cursor.getLong(_fk_cursorIndexOfId_1);
                }
              }  else  {
                _tmp_11 = null;
              }
              // The group object exists whenever any of its five columns is set, even if its price
              // part stayed null.
              _tmpFuelPricesByStation = new FuelPricesByStationEmbeded();
              _tmpFuelPricesByStation.fuelPricesByStation = _tmp_8;
              _tmpFuelPricesByStation.dictionaryFuelStation = _tmp_10;
              _tmpFuelPricesByStation.dictionaryFuelType = _tmp_11;
            }  else  {
              _tmpFuelPricesByStation = null;
            }
        final Car _tmpCar;
        // The join equality r_car.id == r_refuel.car_id cannot hold for NULL, so p_car_id is
        // always set and every item gets a Car.
        if (! (_cursor.isNull(_fk_cursorIndexOfName_2) && _cursor.isNull(_fk_cursorIndexOfActual) && _cursor.isNull(_fk_cursorIndexOfId_2))) {
              _tmpCar = new Car();
              if (_cursor.isNull(_fk_cursorIndexOfName_2)) {
                _tmpCar.name = null;
              } else {
                _tmpCar.name = _cursor.getString(_fk_cursorIndexOfName_2);
              }
              final Integer _tmp_12;
              if (_cursor.isNull(_fk_cursorIndexOfActual)) {
                _tmp_12 = null;
              } else {
                _tmp_12 = _cursor.getInt(_fk_cursorIndexOfActual);
              }
              // actual follows the same 1/0/NULL rule as is_full: non-zero is true, NULL stays
              // null.
              _tmpCar.actual = _tmp_12 == null ? null : _tmp_12 != 0;
              if (_cursor.isNull(_fk_cursorIndexOfId_2)) {
                _tmpCar.id = null;
              } else {
                _tmpCar.id = _cursor.getLong(_fk_cursorIndexOfId_2);
              }
            }  else  {
              _tmpCar = null;
            }
        // Items are added in cursor order, keeping the SQL ordering by odometer and then created.
        _item = new RefuelEmbedded();
        _item.refuel = _tmpRefuel;
        _item.fuelPricesByStation = _tmpFuelPricesByStation;
        _item.car = _tmpCar;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same joins and ordering as the windowed version, but without date bounds and delivered as
  // LiveData. The query runs while the LiveData is observed and again after writes to any of the
  // five listed tables, so observers receive fresh lists without polling.
  @Override
  public LiveData<List<RefuelEmbedded>> getAllEmbeddedOrderByOdometerLive(final Long carId) {
    final String _sql = "SELECT r_refuel.*, r_fuel_prices_by_station.price as p_fuel_prices_by_station_price, r_dictionary_fuel_station.name as p_fuel_prices_by_station_p_station_name, r_dictionary_fuel_station.id as p_fuel_prices_by_station_p_station_id, r_dictionary_fuel_type.name as p_fuel_prices_by_station_p_type_name, r_dictionary_fuel_type.id as p_fuel_prices_by_station_p_type_id, r_car.name as p_car_name, r_car.actual as p_car_actual, r_car.id as p_car_id FROM r_refuel inner join r_car on r_car.id == r_refuel.car_id left join r_fuel_prices_by_station on r_fuel_prices_by_station.id == r_refuel.fuel_prices_by_station_id left join r_dictionary_fuel_station on r_dictionary_fuel_station.id == r_fuel_prices_by_station.dictionary_fuel_station_id left join r_dictionary_fuel_type on r_dictionary_fuel_type.id == r_fuel_prices_by_station.dictionary_fuel_type_id where r_refuel.car_id == ? order by r_refuel.odometer desc, r_refuel.created desc";
    // The statement is bound once here and kept for the LiveData's whole life, because every
    // re-run uses the same car id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    // The table array tells the invalidation tracker which tables to watch; leaving out a joined
    // table would let the list go stale after edits to it. The false flag means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"r_refuel","r_car","r_fuel_prices_by_station","r_dictionary_fuel_station","r_dictionary_fuel_type"}, false, new Callable<List<RefuelEmbedded>>() {
      @Override
      public List<RefuelEmbedded> call() throws Exception {
        // Unlike the one-shot reads, each run closes only the cursor. Releasing the statement here
        // would leave nothing to execute on the next invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _fk_noColumnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _fk_noColumnIndexOfFuelPricesByStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_prices_by_station_id");
    final int _fk_noColumnIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
    final int _fk_noColumnIndexOfPricePerVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_volume");
    final int _fk_noColumnIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
    final int _fk_noColumnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
    final int _fk_noColumnIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
    final int _fk_noColumnIndexOfIsFull = CursorUtil.getColumnIndexOrThrow(_cursor, "is_full");
    final int _fk_cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_price");
    final int _fk_cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_station_name");
    final int _fk_cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_station_id");
    final int _fk_cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_type_name");
    final int _fk_cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_fuel_prices_by_station_p_type_id");
    final int _fk_cursorIndexOfName_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_car_name");
    final int _fk_cursorIndexOfActual = CursorUtil.getColumnIndexOrThrow(_cursor, "p_car_actual");
    final int _fk_cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_car_id");
          final List<RefuelEmbedded> _result = new ArrayList<RefuelEmbedded>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RefuelEmbedded _item;
            final Refuel _tmpRefuel;
            // The same grouping rules as the windowed query apply: each nested object is null only
            // when every one of its columns is NULL.
            if (! (_cursor.isNull(_fk_noColumnIndexOfId) && _cursor.isNull(_fk_noColumnIndexOfFuelPricesByStationId) && _cursor.isNull(_fk_noColumnIndexOfOdometer) && _cursor.isNull(_fk_noColumnIndexOfPricePerVolume) && _cursor.isNull(_fk_noColumnIndexOfVolume) && _cursor.isNull(_fk_noColumnIndexOfCreated) && _cursor.isNull(_fk_noColumnIndexOfCarId) && _cursor.isNull(_fk_noColumnIndexOfIsFull))) {
              _tmpRefuel = new Refuel();
              if (_cursor.isNull(_fk_noColumnIndexOfId)) {
                _tmpRefuel.id = null;
              } else {
                _tmpRefuel.id = _cursor.getLong(_fk_noColumnIndexOfId);
              }
              if (_cursor.isNull(_fk_noColumnIndexOfFuelPricesByStationId)) {
                _tmpRefuel.fuelPricesByStationId = null;
              } else {
                _tmpRefuel.fuelPricesByStationId = _cursor.getLong(_fk_noColumnIndexOfFuelPricesByStationId);
              }
              if (_cursor.isNull(_fk_noColumnIndexOfOdometer)) {
                _tmpRefuel.odometer = null;
              } else {
                _tmpRefuel.odometer = _cursor.getLong(_fk_noColumnIndexOfOdometer);
              }
              final Double _tmp;
              if (_cursor.isNull(_fk_noColumnIndexOfPricePerVolume)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getDouble(_fk_noColumnIndexOfPricePerVolume);
              }
              _tmpRefuel.pricePerVolume = __bigDecimalToDoubleConverter.toNumber(_tmp);
              final Double _tmp_1;
              if (_cursor.isNull(_fk_noColumnIndexOfVolume)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getDouble(_fk_noColumnIndexOfVolume);
              }
              _tmpRefuel.volume = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
              final Long _tmp_2;
              if (_cursor.isNull(_fk_noColumnIndexOfCreated)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_fk_noColumnIndexOfCreated);
              }
              _tmpRefuel.created = __dateToLongConverter.toDate(_tmp_2);
              if (_cursor.isNull(_fk_noColumnIndexOfCarId)) {
                _tmpRefuel.carId = null;
              } else {
                _tmpRefuel.carId = _cursor.getLong(_fk_noColumnIndexOfCarId);
              }
              final Integer _tmp_3;
              if (_cursor.isNull(_fk_noColumnIndexOfIsFull)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_fk_noColumnIndexOfIsFull);
              }
              _tmpRefuel.isFull = _tmp_3 == null ? null : _tmp_3 != 0;
            }  else  {
              _tmpRefuel = null;
            }
            final FuelPricesByStationEmbeded _tmpFuelPricesByStation;
            if (! (_cursor.isNull(_fk_cursorIndexOfPrice) && _cursor.isNull(_fk_cursorIndexOfName) && _cursor.isNull(_fk_cursorIndexOfId) && _cursor.isNull(_fk_cursorIndexOfName_1) && _cursor.isNull(_fk_cursorIndexOfId_1))) {
              final FuelPricesByStation _tmp_4;
              if (!(_cursor.isNull(_fk_cursorIndexOfPrice))) {
                _tmp_4 = new FuelPricesByStation();
                final Double _tmp_5;
                if (_cursor.isNull(_fk_cursorIndexOfPrice)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getDouble(_fk_cursorIndexOfPrice);
                }
                _tmp_4.price = __bigDecimalToDoubleConverter.toNumber(_tmp_5);
              }  else  {
                _tmp_4 = null;
              }
              final DictionaryFuelStation _tmp_6;
              if (! (_cursor.isNull(_fk_cursorIndexOfName) && _cursor.isNull(_fk_cursorIndexOfId))) {
                _tmp_6 = new DictionaryFuelStation();
                if (_cursor.isNull(_fk_cursorIndexOfName)) {
                  _tmp_6.name = null;
                } else {
                  _tmp_6.name = _cursor.getString(_fk_cursorIndexOfName);
                }
                if (_cursor.isNull(_fk_cursorIndexOfId)) {
                  _tmp_6.id = null;
                } else {
                  _tmp_6.id = _cursor.getLong(_fk_cursorIndexOfId);
                }
              }  else  {
                _tmp_6 = null;
              }
              final DictionaryFuelType _tmp_7;
              if (! (_cursor.isNull(_fk_cursorIndexOfName_1) && _cursor.isNull(_fk_cursorIndexOfId_1))) {
                _tmp_7 = new DictionaryFuelType();
                if (_cursor.isNull(_fk_cursorIndexOfName_1)) {
                  _tmp_7.name = null;
                } else {
                  _tmp_7.name = _cursor.getString(_fk_cursorIndexOfName_1);
                }
                if (_cursor.isNull(_fk_cursorIndexOfId_1)) {
                  _tmp_7.id = null;
                } else {
                  _tmp_7.id = _cursor.getLong(_fk_cursorIndexOfId_1);
                }
              }  else  {
                _tmp_7 = null;
              }
              _tmpFuelPricesByStation = new FuelPricesByStationEmbeded();
              _tmpFuelPricesByStation.fuelPricesByStation = _tmp_4;
              _tmpFuelPricesByStation.dictionaryFuelStation = _tmp_6;
              _tmpFuelPricesByStation.dictionaryFuelType = _tmp_7;
            }  else  {
              _tmpFuelPricesByStation = null;
            }
            final Car _tmpCar;
            // As above, the inner join guarantees p_car_id, so a Car is built for every row.
            if (! (_cursor.isNull(_fk_cursorIndexOfName_2) && _cursor.isNull(_fk_cursorIndexOfActual) && _cursor.isNull(_fk_cursorIndexOfId_2))) {
              _tmpCar = new Car();
              if (_cursor.isNull(_fk_cursorIndexOfName_2)) {
                _tmpCar.name = null;
              } else {
                _tmpCar.name = _cursor.getString(_fk_cursorIndexOfName_2);
              }
              final Integer _tmp_8;
              if (_cursor.isNull(_fk_cursorIndexOfActual)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _cursor.getInt(_fk_cursorIndexOfActual);
              }
              _tmpCar.actual = _tmp_8 == null ? null : _tmp_8 != 0;
              if (_cursor.isNull(_fk_cursorIndexOfId_2)) {
                _tmpCar.id = null;
              } else {
                _tmpCar.id = _cursor.getLong(_fk_cursorIndexOfId_2);
              }
            }  else  {
              _tmpCar = null;
            }
            _item = new RefuelEmbedded();
            _item.refuel = _tmpRefuel;
            _item.fuelPricesByStation = _tmpFuelPricesByStation;
            _item.car = _tmpCar;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement goes back to the pool only when the garbage collector finalizes this
      // callable, and that timing is not fixed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns one car's refuels as plain Refuel rows, with the highest odometer first and, at equal
  // readings, the newer created first. A null carId matches nothing and gives an empty list.
  @Override
  public List<Refuel> getAllOrderByOdometer(final Long carId) {
    // Only r_refuel columns are selected and nothing is joined, so refuels whose car row is
    // missing still appear here, unlike in the embedded queries.
    final String _sql = "SELECT r_refuel.*"
        + "FROM r_refuel where r_refuel.car_id == ? order by r_refuel.odometer desc, r_refuel.created desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFuelPricesByStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_prices_by_station_id");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfPricePerVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_volume");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      final int _cursorIndexOfIsFull = CursorUtil.getColumnIndexOrThrow(_cursor, "is_full");
      final List<Refuel> _result = new ArrayList<Refuel>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row and simply ends on an
      // empty cursor.
      while(_cursor.moveToNext()) {
        final Refuel _item;
        _item = new Refuel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFuelPricesByStationId)) {
          _item.fuelPricesByStationId = null;
        } else {
          _item.fuelPricesByStationId = _cursor.getLong(_cursorIndexOfFuelPricesByStationId);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _item.odometer = null;
        } else {
          _item.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfPricePerVolume)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfPricePerVolume);
        }
        _item.pricePerVolume = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfVolume);
        }
        _item.volume = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.created = __dateToLongConverter.toDate(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getLong(_cursorIndexOfCarId);
        }
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsFull)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFull);
        }
        _item.isFull = _tmp_3 == null ? null : _tmp_3 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the fuel_prices_by_station_id of the car's top-ordered refuel, the one with the
  // highest odometer and the newest created on ties. It returns null both when the car has no
  // refuels and when that refuel has no price link, and callers cannot tell these two cases apart.
  @Override
  public Long getLastUserPriceByStationId(final Long carId) {
    final String _sql = "SELECT r_refuel.fuel_prices_by_station_id FROM r_refuel where r_refuel.car_id == ? order by r_refuel.odometer desc, r_refuel.created desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // Only the first row is read; the rest of the ordered result is discarded when the cursor
      // closes.
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Plain-row counterpart of getAllEmbeddedOrderByOdometer, with the same inclusive, nullable date
  // bounds and ordering. It has no joins, so refuels without a car row are kept.
  @Override
  public List<Refuel> getAllOrderByOdometerBetweenDates(final Long carId, final Date dateStart,
      final Date dateEnd) {
    final String _sql = "SELECT r_refuel.*"
        + "FROM r_refuel where r_refuel.car_id == ? AND (? is null OR r_refuel.created >= ?) AND (? is null OR r_refuel.created <= ?) order by r_refuel.odometer desc, r_refuel.created desc";
    // dateStart fills slots 2 and 3, and dateEnd fills slots 4 and 5. With both dates null, every
    // row of the car is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = __dateToLongConverter.fromDate(dateStart);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Long _tmp_1;
    _tmp_1 = __dateToLongConverter.fromDate(dateStart);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    final Long _tmp_2;
    _tmp_2 = __dateToLongConverter.fromDate(dateEnd);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 5;
    final Long _tmp_3;
    _tmp_3 = __dateToLongConverter.fromDate(dateEnd);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFuelPricesByStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_prices_by_station_id");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfPricePerVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_volume");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      final int _cursorIndexOfIsFull = CursorUtil.getColumnIndexOrThrow(_cursor, "is_full");
      final List<Refuel> _result = new ArrayList<Refuel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Refuel _item;
        _item = new Refuel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFuelPricesByStationId)) {
          _item.fuelPricesByStationId = null;
        } else {
          _item.fuelPricesByStationId = _cursor.getLong(_cursorIndexOfFuelPricesByStationId);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _item.odometer = null;
        } else {
          _item.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
        final Double _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPricePerVolume)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getDouble(_cursorIndexOfPricePerVolume);
        }
        _item.pricePerVolume = __bigDecimalToDoubleConverter.toNumber(_tmp_4);
        final Double _tmp_5;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getDouble(_cursorIndexOfVolume);
        }
        _item.volume = __bigDecimalToDoubleConverter.toNumber(_tmp_5);
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.created = __dateToLongConverter.toDate(_tmp_6);
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getLong(_cursorIndexOfCarId);
        }
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfIsFull)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsFull);
        }
        _item.isFull = _tmp_7 == null ? null : _tmp_7 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds every refuel of any car that links to one price row, ordered like the other lists. A
  // null id matches nothing, so refuels without a price link cannot be fetched this way.
  @Override
  public List<Refuel> getAllByFuelPricesByStationId(final Long fuelPricesByStationId) {
    final String _sql = "SELECT r_refuel.*"
        + "FROM r_refuel where r_refuel.fuel_prices_by_station_id == ? order by r_refuel.odometer desc, r_refuel.created desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fuelPricesByStationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, fuelPricesByStationId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFuelPricesByStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_prices_by_station_id");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfPricePerVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_volume");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      final int _cursorIndexOfIsFull = CursorUtil.getColumnIndexOrThrow(_cursor, "is_full");
      final List<Refuel> _result = new ArrayList<Refuel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Refuel _item;
        _item = new Refuel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfFuelPricesByStationId)) {
          _item.fuelPricesByStationId = null;
        } else {
          _item.fuelPricesByStationId = _cursor.getLong(_cursorIndexOfFuelPricesByStationId);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _item.odometer = null;
        } else {
          _item.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfPricePerVolume)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfPricePerVolume);
        }
        _item.pricePerVolume = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfVolume);
        }
        _item.volume = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _item.created = __dateToLongConverter.toDate(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getLong(_cursorIndexOfCarId);
        }
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsFull)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFull);
        }
        _item.isFull = _tmp_3 == null ? null : _tmp_3 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sums price_per_volume × volume over the car's refuels as floating point inside SQLite, then
  // converts the sum to BigDecimal. Example: 40 at 1.25 and 30 at 1.5 give 50 + 45 = 95.0. A row
  // with either factor NULL adds nothing, because SUM skips NULL products.
  @Override
  public BigDecimal getTotalPriceByCar(final Long carId) {
    // The alias only names the result column; the value is read by position 0.
    final String _sql = "SELECT sum(price_per_volume*volume) value FROM r_refuel WHERE car_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final BigDecimal _result;
      // An aggregate without GROUP BY returns exactly one row even when no refuel matches. This
      // branch is therefore taken, and the no-rows case arrives as a NULL column that is handed to
      // the converter as null.
      if(_cursor.moveToFirst()) {
        final Double _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(0);
        }
        _result = __bigDecimalToDoubleConverter.toNumber(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No converters have to be supplied from outside, because both converters used here are created
  // as fields of this class; the list is therefore empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
