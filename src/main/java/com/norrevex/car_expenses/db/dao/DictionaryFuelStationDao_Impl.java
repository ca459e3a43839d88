/*
 * Stores and looks up fuel station names through Room. insert binds a station's id and name into
 * an INSERT OR ABORT, runs it in its own transaction and returns the new row id. getAll reads
 * every row into a list, and getByName returns the first row whose name is exactly equal, or null.
 * Both reads run outside a transaction on a pooled query object, which is released in finally
 * together with its cursor.
 */
package com.norrevex.car_expenses.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access for the r_dictionary_fuel_station table (station names only; prices are kept in
 * r_fuel_prices_by_station).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DictionaryFuelStationDao_Impl implements DictionaryFuelStationDao {
  // Database that runs the insert transaction and both queries.
  private final RoomDatabase __db;

  // Only insertion has an adapter; stations are never updated or deleted through this DAO.
  private final EntityInsertionAdapter<DictionaryFuelStation> __insertionAdapterOfDictionaryFuelStation;

  public DictionaryFuelStationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDictionaryFuelStation = new EntityInsertionAdapter<DictionaryFuelStation>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint clash throws, and the transaction in insert rolls back.
        return "INSERT OR ABORT INTO `r_dictionary_fuel_station` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryFuelStation value) {
        // A null id is bound as NULL, so SQLite can assign one when id is an integer primary key.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
      }
    };
  }

  @Override
  public long insert(final DictionaryFuelStation station) {
    // Commits only once setTransactionSuccessful runs; if the insert throws, endTransaction rolls
    // it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDictionaryFuelStation.insertAndReturnId(station);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DictionaryFuelStation> getAll() {
    // Alphabetical, as the station suggestions are shown.
    final String _sql = "SELECT * FROM r_dictionary_fuel_station order by name, id";
    // Pooled query object with no arguments, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // Sized from the cursor count; an empty table gives an empty list.
      final List<DictionaryFuelStation> _result = new ArrayList<DictionaryFuelStation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DictionaryFuelStation _item;
        _item = new DictionaryFuelStation();
        // NULL columns are kept as null rather than read as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement goes back to the pool even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DictionaryFuelStation getByName(final String name) {
    // Exact match on the name. No match returns null, which makes the caller insert a new station.
    final String _sql = "SELECT * FROM r_dictionary_fuel_station where name = ? order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so the result is null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final DictionaryFuelStation _result;
      // Only the first row is mapped, and order by id makes the lowest id win: if rows 3 and 7
      // share a name, row 3 is returned.
      if(_cursor.moveToFirst()) {
        _result = new DictionaryFuelStation();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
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

  // These queries need no type converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
