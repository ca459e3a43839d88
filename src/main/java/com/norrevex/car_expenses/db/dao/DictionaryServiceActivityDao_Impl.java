/*
 * Reads and writes the service kind dictionary through Room. Three statement adapters bind an
 * entity into an INSERT OR ABORT, a DELETE keyed on id, and an UPDATE OR ABORT that rewrites every
 * column of the row with that id. Each write checks it is not inside a suspending transaction and
 * runs in its own transaction, which commits only after the statement returns. Of the four
 * queries, getAll and getAllNames share the order by name and id, while getById and getByName
 * return the first matching row or null. Every query frees its cursor and its pooled statement in
 * finally.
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

import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access for the r_dictionary_service_activity table (service kinds with their repeat
 * distance and months). Names are used as keys by the screens, so lookups by name are exact.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DictionaryServiceActivityDao_Impl implements DictionaryServiceActivityDao {
  // Database behind the adapters, transactions and queries of this DAO.
  private final RoomDatabase __db;

  // Binds id, name, repeat_distance and repeat_month into the INSERT.
  private final EntityInsertionAdapter<DictionaryServiceActivity> __insertionAdapterOfDictionaryServiceActivity;

  // Binds only the id, so the entity's other fields have no effect on which row is deleted.
  private final EntityDeletionOrUpdateAdapter<DictionaryServiceActivity> __deletionAdapterOfDictionaryServiceActivity;

  // Binds the four columns, then binds the id again as the WHERE key.
  private final EntityDeletionOrUpdateAdapter<DictionaryServiceActivity> __updateAdapterOfDictionaryServiceActivity;

  public DictionaryServiceActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDictionaryServiceActivity = new EntityInsertionAdapter<DictionaryServiceActivity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint clash throws, and the transaction in insert rolls back, so no row
        // is left behind.
        return "INSERT OR ABORT INTO `r_dictionary_service_activity` (`id`,`name`,`repeat_distance`,`repeat_month`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryServiceActivity value) {
        // A null id binds NULL, which leaves the id for SQLite to assign when the column is an
        // integer primary key.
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
        // Null repeat values bind NULL rather than 0, and the isNull checks in the queries read
        // them back as null.
        if (value.repeatDistance == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.repeatDistance);
        }
        if (value.repeatMonth == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.repeatMonth);
        }
      }
    };
    this.__deletionAdapterOfDictionaryServiceActivity = new EntityDeletionOrUpdateAdapter<DictionaryServiceActivity>(__db) {
      @Override
      public String createQuery() {
        // Deleted by id alone. Services that still point at the id are not touched here: the
        // screens move or refuse them first.
        return "DELETE FROM `r_dictionary_service_activity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryServiceActivity value) {
        // A null id gives id = NULL, which matches nothing, so no row is deleted.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfDictionaryServiceActivity = new EntityDeletionOrUpdateAdapter<DictionaryServiceActivity>(__db) {
      @Override
      public String createQuery() {
        // Slot 5 is the WHERE key and takes the same id as slot 1.
        return "UPDATE OR ABORT `r_dictionary_service_activity` SET `id` = ?,`name` = ?,`repeat_distance` = ?,`repeat_month` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DictionaryServiceActivity value) {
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
        if (value.repeatDistance == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.repeatDistance);
        }
        if (value.repeatMonth == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.repeatMonth);
        }
        // A null id makes the WHERE clause match no row, so the update changes nothing.
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.id);
        }
      }
    };
  }

  @Override
  public long insert(final DictionaryServiceActivity activity) {
    // Commits only after insertAndReturnId returns; a thrown constraint error skips
    // setTransactionSuccessful, and endTransaction rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDictionaryServiceActivity.insertAndReturnId(activity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DictionaryServiceActivity activity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows is not used, so an id with no row returns without error.
      __updateAdapterOfDictionaryServiceActivity.handle(activity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DictionaryServiceActivity activity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // In the same way, deleting an id that has no row returns without error.
      __deletionAdapterOfDictionaryServiceActivity.handle(activity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DictionaryServiceActivity> getAll() {
    // Alphabetical with id as tie-break, so two calls give the same order (the list screen maps a
    // clicked position through a second call).
    final String _sql = "SELECT * FROM r_dictionary_service_activity order by name, id";
    // Pooled query object with no arguments, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRepeatDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_distance");
      final int _cursorIndexOfRepeatMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_month");
      // Sized to the row count; an empty table gives an empty list.
      final List<DictionaryServiceActivity> _result = new ArrayList<DictionaryServiceActivity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DictionaryServiceActivity _item;
        _item = new DictionaryServiceActivity();
        // Each column is checked for NULL first, so missing values stay null instead of becoming
        // 0.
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
        if (_cursor.isNull(_cursorIndexOfRepeatDistance)) {
          _item.repeatDistance = null;
        } else {
          _item.repeatDistance = _cursor.getLong(_cursorIndexOfRepeatDistance);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatMonth)) {
          _item.repeatMonth = null;
        } else {
          _item.repeatMonth = _cursor.getLong(_cursorIndexOfRepeatMonth);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the statement are freed even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAllNames() {
    // Same order as getAll, for the name suggestions.
    final String _sql = "SELECT name FROM r_dictionary_service_activity order by name, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // One String per row; while the table is unchanged between calls, index i here is the name
      // of index i in getAll.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is name, the only column selected; a NULL name is kept as a null entry.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DictionaryServiceActivity getById(final Long id) {
    // There is no ORDER BY here, so the first row the cursor yields is the one returned.
    final String _sql = "SELECT * FROM r_dictionary_service_activity where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; id = NULL never matches, so the result is null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRepeatDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_distance");
      final int _cursorIndexOfRepeatMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_month");
      final DictionaryServiceActivity _result;
      // Only the first row is read; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DictionaryServiceActivity();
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
        if (_cursor.isNull(_cursorIndexOfRepeatDistance)) {
          _result.repeatDistance = null;
        } else {
          _result.repeatDistance = _cursor.getLong(_cursorIndexOfRepeatDistance);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatMonth)) {
          _result.repeatMonth = null;
        } else {
          _result.repeatMonth = _cursor.getLong(_cursorIndexOfRepeatMonth);
        }
      } else {
        // No matching row gives null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DictionaryServiceActivity getByName(final String name) {
    // Exact match on the name. No match returns null, which makes the callers insert a new kind.
    final String _sql = "SELECT * FROM r_dictionary_service_activity where name = ? order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL and never matches, which gives a null result.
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
      final int _cursorIndexOfRepeatDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_distance");
      final int _cursorIndexOfRepeatMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_month");
      final DictionaryServiceActivity _result;
      // For a repeated name, order by id returns the lowest id: if rows 4 and 9 share a name, row
      // 4 is returned.
      if(_cursor.moveToFirst()) {
        _result = new DictionaryServiceActivity();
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
        if (_cursor.isNull(_cursorIndexOfRepeatDistance)) {
          _result.repeatDistance = null;
        } else {
          _result.repeatDistance = _cursor.getLong(_cursorIndexOfRepeatDistance);
        }
        if (_cursor.isNull(_cursorIndexOfRepeatMonth)) {
          _result.repeatMonth = null;
        } else {
          _result.repeatMonth = _cursor.getLong(_cursorIndexOfRepeatMonth);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool whether or not a row was found.
      _statement.release();
    }
  }

  // These queries need no type converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
