/*
 * Implements CarDao over Room. An insertion adapter and an update adapter bind a Car's id, name
 * and actual flag into prepared SQL, and getActualsLive maps cursor rows back into Car objects.
 * Each write checks it is not inside a suspending transaction, then runs its statement in its own
 * transaction that is committed only after the statement returns. The read returns LiveData whose
 * query Room reruns after each invalidation of r_car.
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

import com.norrevex.car_expenses.db.entity.Car;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room access for the r_car table. A removed car is not deleted: it keeps its row with actual 0
 * and drops out of getActualsLive.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CarDao_Impl implements CarDao {
  // Database that supplies the statements, transactions and invalidation tracker used by insert,
  // update and getActualsLive.
  private final RoomDatabase __db;

  // Holds the INSERT from createQuery; bind fills its three slots from a Car.
  private final EntityInsertionAdapter<Car> __insertionAdapterOfCar;

  private final EntityDeletionOrUpdateAdapter<Car> __updateAdapterOfCar;

  public CarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCar = new EntityInsertionAdapter<Car>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint clash, such as a duplicate key, throws and leaves the table
        // unchanged.
        return "INSERT OR ABORT INTO `r_car` (`id`,`name`,`actual`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Car value) {
        // A null id is bound as NULL; when id is an integer primary key, SQLite then assigns the
        // next row id.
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
        // Booleans are stored as 1 or 0, and a null flag stays NULL.
        final Integer _tmp;
        _tmp = value.actual == null ? null : (value.actual ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    // Rewrites every column of the row whose id matches the Car's id, the id included.
    this.__updateAdapterOfCar = new EntityDeletionOrUpdateAdapter<Car>(__db) {
      @Override
      public String createQuery() {
        // Slot 4 is the WHERE key and takes the same id as slot 1.
        return "UPDATE OR ABORT `r_car` SET `id` = ?,`name` = ?,`actual` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Car value) {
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
        final Integer _tmp;
        _tmp = value.actual == null ? null : (value.actual ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // With a null id the WHERE clause becomes id = NULL, which matches no row, so nothing is
        // updated.
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.id);
        }
      }
    };
  }

  @Override
  public long insert(final Car car) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The write is committed only if setTransactionSuccessful is reached; an exception skips it,
    // and endTransaction rolls back.
    __db.beginTransaction();
    try {
      // Returns the row id of the new car.
      final long _result = __insertionAdapterOfCar.insertAndReturnId(car);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Car car) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, which is not used here, so a car id with no row
      // returns normally.
      __updateAdapterOfCar.handle(car);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Car>> getActualsLive() {
    // Cars in the order they were added. The query reruns whenever r_car is invalidated, so a
    // rename or a removal through this DAO reaches the observers.
    final String _sql = "SELECT * FROM r_car where actual = 1 order by id";
    // Pooled query object with no bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the query outside a transaction; Room calls the callable on its query executor
    // while the LiveData is active and after r_car changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"r_car"}, false, new Callable<List<Car>>() {
      @Override
      public List<Car> call() throws Exception {
        // The cursor is read in place, without copying and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfActual = CursorUtil.getColumnIndexOrThrow(_cursor, "actual");
          // Sized to the row count, so an empty table yields an empty list, never null.
          final List<Car> _result = new ArrayList<Car>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Car _item;
            _item = new Car();
            // isNull is checked before each read so that NULL columns become null fields instead
            // of 0.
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
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfActual)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfActual);
            }
            // Because of the actual = 1 filter, each row returned here maps to true.
            _item.actual = _tmp == null ? null : _tmp != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused on every rerun and goes back to the pool with the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // These queries need no type converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
