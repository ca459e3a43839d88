/*
 * Implements the price DAO over Room. The constructor builds three adapters, for insert, delete
 * and update, and each pairs one SQL statement with a binder that copies entity fields into
 * numbered slots. The three write methods run their adapter inside a transaction. The read methods
 * acquire a RoomSQLiteQuery, bind their arguments, open a cursor and copy its columns into new
 * entities, then close the cursor and release the query in finally. Price and edited pass through
 * the two converter fields in both directions, so a value read back goes through the inverse of
 * the conversion used to write it.
 */
package com.norrevex.car_expenses.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norrevex.car_expenses.db.converter.BigDecimalToDoubleConverter;
import com.norrevex.car_expenses.db.converter.DateToLongConverter;
import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;
import com.norrevex.car_expenses.db.entity.DictionaryFuelType;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access for the r_fuel_prices_by_station table: one price per station and fuel type. Prices
 * are stored as REAL and edit times as epoch milliseconds, through the two converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FuelPricesByStationDao_Impl implements FuelPricesByStationDao {
  // The database that every adapter and query runs on, given once in the constructor.
  private final RoomDatabase __db;

  // Turns the entity's price into the Double bound to the price column, and a Double read back
  // into the price through toNumber; shared by all three adapters and every read.
  private final BigDecimalToDoubleConverter __bigDecimalToDoubleConverter = new BigDecimalToDoubleConverter();

  // Turns edited into the Long stored in its column and back through toDate; shared the same way
  // as the price converter.
  private final DateToLongConverter __dateToLongConverter = new DateToLongConverter();

  private final EntityInsertionAdapter<FuelPricesByStation> __insertionAdapterOfFuelPricesByStation;

  private final EntityDeletionOrUpdateAdapter<FuelPricesByStation> __deletionAdapterOfFuelPricesByStation;

  private final EntityDeletionOrUpdateAdapter<FuelPricesByStation> __updateAdapterOfFuelPricesByStation;

  // The adapters are built once here and reused for every call. In each adapter, createQuery
  // supplies the SQL and bind fills the slots for one entity.
  public FuelPricesByStationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFuelPricesByStation = new EntityInsertionAdapter<FuelPricesByStation>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint failure throws out of insertAndReturnId. insert's
        // transaction is then never marked successful and rolls back.
        return "INSERT OR ABORT INTO `r_fuel_prices_by_station` (`id`,`price`,`edited`,`dictionary_fuel_type_id`,`dictionary_fuel_station_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelPricesByStation value) {
        // Slots follow the column list: 1 id, 2 price, 3 edited, 4 fuel type id, 5 station id.
        // Each null boxed field binds NULL, because passing it to bindLong would unbox null and
        // throw NullPointerException.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Double _tmp;
        // The converter's result, not the field itself, decides NULL: a null Double from
        // fromNumber binds NULL to the price slot.
        _tmp = __bigDecimalToDoubleConverter.fromNumber(value.price);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, _tmp);
        }
        final Long _tmp_1;
        // The Long from the date converter fills the edited slot; a null result binds NULL.
        _tmp_1 = __dateToLongConverter.fromDate(value.edited);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.dictionaryFuelTypeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.dictionaryFuelTypeId);
        }
        if (value.dictionaryFuelStationId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.dictionaryFuelStationId);
        }
      }
    };
    this.__deletionAdapterOfFuelPricesByStation = new EntityDeletionOrUpdateAdapter<FuelPricesByStation>(__db) {
      @Override
      public String createQuery() {
        // Deleted by id alone. Refuels that still point at the id are not touched here: the
        // screens move or refuse them first.
        return "DELETE FROM `r_fuel_prices_by_station` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelPricesByStation value) {
        // A null id binds NULL, and in SQL `id` = NULL matches no row, so deleting an entity
        // without an id removes nothing.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfFuelPricesByStation = new EntityDeletionOrUpdateAdapter<FuelPricesByStation>(__db) {
      @Override
      public String createQuery() {
        // Slot 6 is the WHERE key and takes the same id as slot 1.
        return "UPDATE OR ABORT `r_fuel_prices_by_station` SET `id` = ?,`price` = ?,`edited` = ?,`dictionary_fuel_type_id` = ?,`dictionary_fuel_station_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelPricesByStation value) {
        // Slots 1 to 5 are bound exactly as in the insert adapter; slot 6 below completes the
        // WHERE clause.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Double _tmp;
        _tmp = __bigDecimalToDoubleConverter.fromNumber(value.price);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateToLongConverter.fromDate(value.edited);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.dictionaryFuelTypeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.dictionaryFuelTypeId);
        }
        if (value.dictionaryFuelStationId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.dictionaryFuelStationId);
        }
        // A null id makes WHERE `id` = NULL false for every row, so the update changes nothing.
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.id);
        }
      }
    };
  }

  @Override
  public long insert(final FuelPricesByStation price) {
    // Fails at once when called inside a suspending transaction, before any transaction is begun.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the new row's id. The transaction commits only if
      // setTransactionSuccessful is reached, so an exception leaves nothing written.
      final long _result = __insertionAdapterOfFuelPricesByStation.insertAndReturnId(price);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure alike; without it the transaction would stay open.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FuelPricesByStation price) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity. Its changed-row count is not returned, so a
      // missing row goes unreported.
      __updateAdapterOfFuelPricesByStation.handle(price);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FuelPricesByStation price) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matching uses the id alone; the entity's other fields play no part in the delete.
      __deletionAdapterOfFuelPricesByStation.handle(price);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FuelPricesByStation getById(final Long id) {
    final String _sql = "SELECT * FROM r_fuel_prices_by_station where id = ?";
    // The query is acquired with room for one argument; the release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so getById(null) returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws IllegalArgumentException instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "edited");
      final int _cursorIndexOfDictionaryFuelTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_fuel_type_id");
      final int _cursorIndexOfDictionaryFuelStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_fuel_station_id");
      final FuelPricesByStation _result;
      // Only the first row is read; when there is none, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new FuelPricesByStation();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Double _tmp;
        // NULL is checked first because getDouble returns a primitive and cannot give null.
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfPrice);
        }
        // toNumber receives the raw Double, or null when the column was NULL, and yields the
        // entity's price.
        _result.price = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEdited);
        }
        // toDate receives the stored Long, or null, and yields edited.
        _result.edited = __dateToLongConverter.toDate(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDictionaryFuelTypeId)) {
          _result.dictionaryFuelTypeId = null;
        } else {
          _result.dictionaryFuelTypeId = _cursor.getLong(_cursorIndexOfDictionaryFuelTypeId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryFuelStationId)) {
          _result.dictionaryFuelStationId = null;
        } else {
          _result.dictionaryFuelStationId = _cursor.getLong(_cursorIndexOfDictionaryFuelStationId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FuelPricesByStation getByStationIdAndFuelTypeId(final Long stationId, final Long fuelTypeId) {
    // The entry for this station and fuel type, or null. A null argument matches nothing.
    final String _sql = "SELECT * FROM r_fuel_prices_by_station where dictionary_fuel_station_id = ? and dictionary_fuel_type_id = ? order by id";
    // Slot 1 takes the station id and slot 2 the fuel type id, in the order of the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (stationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, stationId);
    }
    _argIndex = 2;
    if (fuelTypeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, fuelTypeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "edited");
      final int _cursorIndexOfDictionaryFuelTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_fuel_type_id");
      final int _cursorIndexOfDictionaryFuelStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_fuel_station_id");
      final FuelPricesByStation _result;
      // Because of order by id, if two entries share a station and fuel type, the one with the
      // lower id is returned and later rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new FuelPricesByStation();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfPrice);
        }
        _result.price = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEdited);
        }
        _result.edited = __dateToLongConverter.toDate(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDictionaryFuelTypeId)) {
          _result.dictionaryFuelTypeId = null;
        } else {
          _result.dictionaryFuelTypeId = _cursor.getLong(_cursorIndexOfDictionaryFuelTypeId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryFuelStationId)) {
          _result.dictionaryFuelStationId = null;
        } else {
          _result.dictionaryFuelStationId = _cursor.getLong(_cursorIndexOfDictionaryFuelStationId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FuelPricesByStationEmbeded> getAllEmbeded() {
    // Every price entry with its fuel type and station. The left joins keep an entry whose type
    // or station row is missing; that part is then null, as a Room relation leaves it. The p_
    // aliases keep the joined ids apart from the entry's own id. Ordered by station name, then
    // fuel type sort.
    final String _sql = "SELECT r_fuel_prices_by_station.*, r_dictionary_fuel_type.id as p_type_id, r_dictionary_fuel_type.name as p_type_name, r_dictionary_fuel_type.sort as p_type_sort, r_dictionary_fuel_station.id as p_station_id, r_dictionary_fuel_station.name as p_station_name FROM r_fuel_prices_by_station left join r_dictionary_fuel_type on r_dictionary_fuel_type.id == r_fuel_prices_by_station.dictionary_fuel_type_id left join r_dictionary_fuel_station on r_dictionary_fuel_station.id == r_fuel_prices_by_station.dictionary_fuel_station_id order by r_dictionary_fuel_station.name, r_dictionary_fuel_type.sort, r_fuel_prices_by_station.id";
    // The query takes no arguments, so it is acquired with 0 slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The plain names id, price and so on find the entry's own columns from
      // r_fuel_prices_by_station.*. The joined tables' columns are read only through their p_
      // aliases.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "edited");
      final int _cursorIndexOfDictionaryFuelTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_fuel_type_id");
      final int _cursorIndexOfDictionaryFuelStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_fuel_station_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_type_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "p_type_name");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "p_type_sort");
      final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_station_id");
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_station_name");
      // The list is sized to the row count up front. It is empty, not null, when there are no
      // entries.
      final List<FuelPricesByStationEmbeded> _result = new ArrayList<FuelPricesByStationEmbeded>(_cursor.getCount());
      // Starting before the first row, moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final FuelPricesByStationEmbeded _item;
        final FuelPricesByStation _tmpFuelPricesByStation;
        _tmpFuelPricesByStation = new FuelPricesByStation();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpFuelPricesByStation.id = null;
        } else {
          _tmpFuelPricesByStation.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfPrice);
        }
        _tmpFuelPricesByStation.price = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEdited)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEdited);
        }
        _tmpFuelPricesByStation.edited = __dateToLongConverter.toDate(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfDictionaryFuelTypeId)) {
          _tmpFuelPricesByStation.dictionaryFuelTypeId = null;
        } else {
          _tmpFuelPricesByStation.dictionaryFuelTypeId = _cursor.getLong(_cursorIndexOfDictionaryFuelTypeId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryFuelStationId)) {
          _tmpFuelPricesByStation.dictionaryFuelStationId = null;
        } else {
          _tmpFuelPricesByStation.dictionaryFuelStationId = _cursor.getLong(_cursorIndexOfDictionaryFuelStationId);
        }
        final DictionaryFuelType _tmpDictionaryFuelType;
        // The joined id is NULL only when no fuel type row matched.
        if (!_cursor.isNull(_cursorIndexOfId_1)) {
          // A matched fuel type takes its id from p_type_id. Its name and sort may still be NULL,
          // and then stay null.
          _tmpDictionaryFuelType = new DictionaryFuelType();
          _tmpDictionaryFuelType.id = _cursor.getLong(_cursorIndexOfId_1);
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpDictionaryFuelType.name = null;
          } else {
            _tmpDictionaryFuelType.name = _cursor.getString(_cursorIndexOfName);
          }
          if (_cursor.isNull(_cursorIndexOfSort)) {
            _tmpDictionaryFuelType.sort = null;
          } else {
            _tmpDictionaryFuelType.sort = _cursor.getString(_cursorIndexOfSort);
          }
        } else {
          _tmpDictionaryFuelType = null;
        }
        final DictionaryFuelStation _tmpDictionaryFuelStation;
        // The station follows the same rule: a NULL p_station_id means no station row matched, so
        // the station stays null.
        if (!_cursor.isNull(_cursorIndexOfId_2)) {
          _tmpDictionaryFuelStation = new DictionaryFuelStation();
          _tmpDictionaryFuelStation.id = _cursor.getLong(_cursorIndexOfId_2);
          if (_cursor.isNull(_cursorIndexOfName_1)) {
            _tmpDictionaryFuelStation.name = null;
          } else {
            _tmpDictionaryFuelStation.name = _cursor.getString(_cursorIndexOfName_1);
          }
        } else {
          _tmpDictionaryFuelStation = null;
        }
        // Each row yields one item holding the entry plus whichever of its fuel type and station
        // were found.
        _item = new FuelPricesByStationEmbeded();
        _item.fuelPricesByStation = _tmpFuelPricesByStation;
        _item.dictionaryFuelType = _tmpDictionaryFuelType;
        _item.dictionaryFuelStation = _tmpDictionaryFuelStation;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: the two converters this DAO uses are created in its own fields, so none
  // needs to be supplied to it.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
