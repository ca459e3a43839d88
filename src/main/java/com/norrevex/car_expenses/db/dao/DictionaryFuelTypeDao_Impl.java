/*
 * Reads the fuel type dictionary through Room and never writes to it. getAllOrderBySort maps the
 * id, name and sort of every row into a list ordered by sort and then id. getByName maps the first
 * row whose name is exactly equal, or returns null. Both run a pooled query outside any
 * transaction and free the cursor and the statement in finally.
 */
package com.norrevex.car_expenses.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.norrevex.car_expenses.db.entity.DictionaryFuelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access for the r_dictionary_fuel_type table. The rows are seeded and given their sort
 * values by the migrations; this DAO only reads them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DictionaryFuelTypeDao_Impl implements DictionaryFuelTypeDao {
  // The sole field; with no writes, the DAO holds no statement adapters.
  private final RoomDatabase __db;

  public DictionaryFuelTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<DictionaryFuelType> getAllOrderBySort() {
    // sort is zero-padded text ('080' < '092' < '100'), so text order is octane order. Rows with
    // a null sort come first.
    final String _sql = "SELECT * FROM r_dictionary_fuel_type order by sort, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      // An empty table gives an empty list, not null.
      final List<DictionaryFuelType> _result = new ArrayList<DictionaryFuelType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DictionaryFuelType _item;
        _item = new DictionaryFuelType();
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
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _item.sort = null;
        } else {
          // Read with getString, so a value such as '092' keeps its leading zero.
          _item.sort = _cursor.getString(_cursorIndexOfSort);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool even if mapping throws.
      _statement.release();
    }
  }

  @Override
  public DictionaryFuelType getByName(final String name) {
    // Exact match on the name shown in the fuel type spinner. No match returns null.
    final String _sql = "SELECT * FROM r_dictionary_fuel_type where name = ? order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL; name = NULL never matches, so the result is null.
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
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final DictionaryFuelType _result;
      // Only the first row is mapped; for a repeated name, the row with the lowest id is returned.
      if(_cursor.moveToFirst()) {
        _result = new DictionaryFuelType();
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
        if (_cursor.isNull(_cursorIndexOfSort)) {
          _result.sort = null;
        } else {
          _result.sort = _cursor.getString(_cursorIndexOfSort);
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
