/*
 * Stores Service records in the r_service table and reads them back, working through a
 * RoomDatabase. The constructor builds three statement adapters: insert, delete by id, and
 * full-row update. All three bind the eight columns in one fixed order, converting money fields
 * with BigDecimalToDoubleConverter and the created date with DateToLongConverter, and each write
 * runs inside its own transaction. The plain reads acquire a pooled RoomSQLiteQuery, bind one
 * optional Long argument, copy each cursor row into a fresh Service by column name, and close the
 * cursor and release the statement in finally. One read instead returns LiveData that re-runs a
 * join with r_dictionary_service_activity whenever either table changes.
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
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.db.entity.ServiceEmbedded;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements every ServiceDao operation against the single database passed to the constructor; the
 * adapters and converters created there are shared by all calls on the instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceDao_Impl implements ServiceDao {
  // Database that runs every query and whose beginTransaction/endTransaction pair wraps each
  // write; the LiveData query also uses its invalidation tracker.
  private final RoomDatabase db;

  // Bound INSERT statement reused by insert(); its bind order must stay in step with the column
  // list in createQuery.
  private final EntityInsertionAdapter<Service> __insertionAdapterOfService;

  // Shared converter between BigDecimal fields and the REAL values stored in cost_detail,
  // cost_work and the summed total.
  private final BigDecimalToDoubleConverter __bigDecimalToDoubleConverter = new BigDecimalToDoubleConverter();

  // Shared converter between the created Date and the integer stored in the created column.
  private final DateToLongConverter __dateToLongConverter = new DateToLongConverter();

  // DELETE statement keyed only on the row id; none of the other fields take part in matching.
  private final EntityDeletionOrUpdateAdapter<Service> __deletionAdapterOfService;

  // UPDATE statement that rewrites all eight columns of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<Service> __updateAdapterOfService;

  // Only builds the three adapters; no query is run here.
  public ServiceDao_Impl(final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfService = new EntityInsertionAdapter<Service>(db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict stop this statement with an exception, so insert()
        // never reaches setTransactionSuccessful and the transaction rolls back.
        return "INSERT OR ABORT INTO `r_service` (`id`,`dictionary_service_activity_id`,`cost_detail`,`cost_work`,`info`,`odometer`,`created`,`car_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Service value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.dictionaryServiceActivityId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.dictionaryServiceActivityId);
        }
        // Costs are handed to SQLite as doubles, so the stored value is whatever double the
        // converter produces; a null from the converter binds NULL.
        final Double _tmp = __bigDecimalToDoubleConverter.fromNumber(value.costDetail);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, _tmp);
        }
        final Double _tmp_1 = __bigDecimalToDoubleConverter.fromNumber(value.costWork);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, _tmp_1);
        }
        if (value.info == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.info);
        }
        if (value.odometer == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.odometer);
        }
        // The date is stored as the long the converter returns, which is also what the
        // created-desc orderings below compare.
        final Long _tmp_2 = __dateToLongConverter.fromDate(value.created);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        if (value.carId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.carId);
        }
      }
    };
    this.__deletionAdapterOfService = new EntityDeletionOrUpdateAdapter<Service>(db) {
      @Override
      public String createQuery() {
        // Matching uses id alone, so a Service whose other fields differ from the stored row still
        // deletes that row.
        return "DELETE FROM `r_service` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Service value) {
        // A null id binds NULL, and because id = NULL is never true in SQL, the delete then
        // removes nothing and raises no error.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfService = new EntityDeletionOrUpdateAdapter<Service>(db) {
      @Override
      public String createQuery() {
        // The id is both reassigned (placeholder 1) and used to find the row (placeholder 9), so
        // both positions receive the same value and the key never changes.
        return "UPDATE OR ABORT `r_service` SET `id` = ?,`dictionary_service_activity_id` = ?,`cost_detail` = ?,`cost_work` = ?,`info` = ?,`odometer` = ?,`created` = ?,`car_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Service value) {
        // Positions 1 to 8 are bound exactly as in the insert adapter; only position 9 is added.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.dictionaryServiceActivityId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.dictionaryServiceActivityId);
        }
        final Double _tmp = __bigDecimalToDoubleConverter.fromNumber(value.costDetail);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, _tmp);
        }
        final Double _tmp_1 = __bigDecimalToDoubleConverter.fromNumber(value.costWork);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, _tmp_1);
        }
        if (value.info == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.info);
        }
        if (value.odometer == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.odometer);
        }
        final Long _tmp_2 = __dateToLongConverter.fromDate(value.created);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        if (value.carId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.carId);
        }
        // Worked case: for a Service with id 7, the value 7 goes to position 1 and position 9, so
        // the row with id 7 is overwritten. With a null id the WHERE clause matches no row.
        if (value.id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.id);
        }
      }
    };
  }

  @Override
  public long insert(final Service service) {
    // Room throws here if the thread is inside a suspending (coroutine) transaction, where this
    // blocking transaction could deadlock.
    db.assertNotSuspendingTransaction();
    // begin, mark successful, end: if insertAndReturnId throws, endTransaction runs without the
    // success mark and the transaction rolls back.
    db.beginTransaction();
    try {
      // Result is the SQLite row id of the new row, which is returned to the caller.
      long _result = this.__insertionAdapterOfService.insertAndReturnId(service);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final Service service) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle reports the count of affected rows, and that count is discarded, so deleting a row
      // that does not exist completes silently.
      this.__deletionAdapterOfService.handle(service);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final Service service) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // As with delete, an update that matches no row still commits and returns normally.
      this.__updateAdapterOfService.handle(service);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Service> getAll() {
    // Rows with higher odometer come first, and equal odometer values are ordered newest created
    // first. SQLite treats NULL as the smallest value, so rows with no odometer sort last.
    final String _sql = "SELECT * FROM r_service ORDER BY r_service.odometer desc, r_service.created desc";
    // Borrows a pooled statement object sized for zero arguments; release() in finally returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // immediately instead of yielding wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDictionaryServiceActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_service_activity_id");
      final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
      final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      // getCount sizes the list up front so it does not grow while rows are added.
      final List<Service> _result = new ArrayList<Service>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Service _item;
        _item = new Service();
        // Each column is checked with isNull before reading, so a NULL becomes a null field
        // instead of a primitive default from getLong or getDouble.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryServiceActivityId)) {
          _item.dictionaryServiceActivityId = null;
        } else {
          _item.dictionaryServiceActivityId = _cursor.getLong(_cursorIndexOfDictionaryServiceActivityId);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfCostDetail)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
        }
        // The stored double is turned back into a BigDecimal by the same converter that wrote it.
        _item.costDetail = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCostWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
        }
        _item.costWork = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _item.info = null;
        } else {
          _item.info = _cursor.getString(_cursorIndexOfInfo);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _item.odometer = null;
        } else {
          _item.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
        }
        // The stored long becomes a Date through the converter; a NULL column is passed on as a
        // null Long.
        _item.created = __dateToLongConverter.toDate(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getLong(_cursorIndexOfCarId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and neither may be used after this
      // point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Service getById(final Long id) {
    // Only the first row of the result is read; any further rows with the same id would be
    // ignored.
    final String _sql = "SELECT * FROM r_service where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL matches nothing, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDictionaryServiceActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_service_activity_id");
      final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
      final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      final Service _result;
      // moveToFirst is false on an empty result, which leads to the null return below instead of
      // an exception.
      if (_cursor.moveToFirst()) {
        _result = new Service();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryServiceActivityId)) {
          _result.dictionaryServiceActivityId = null;
        } else {
          _result.dictionaryServiceActivityId = _cursor.getLong(_cursorIndexOfDictionaryServiceActivityId);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfCostDetail)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
        }
        _result.costDetail = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCostWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
        }
        _result.costWork = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _result.info = null;
        } else {
          _result.info = _cursor.getString(_cursorIndexOfInfo);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _result.odometer = null;
        } else {
          _result.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
        }
        _result.created = __dateToLongConverter.toDate(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _result.carId = null;
        } else {
          _result.carId = _cursor.getLong(_cursorIndexOfCarId);
        }
      } else {
        // Callers must handle null, the result when no row has the requested id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Service> getByActivityId(final Long activityId) {
    // Only odometer orders the rows, so rows with equal odometer values come back in no fixed
    // order; getAllByServiceActivityId adds created as a tie-breaker.
    final String _sql = "SELECT * FROM r_service where dictionary_service_activity_id = ? order by odometer desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null activityId binds NULL, and the equality test then matches no row, giving an empty
    // list rather than null.
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, activityId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDictionaryServiceActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_service_activity_id");
      final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
      final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      // The list is returned even when empty, so callers get an empty list and never null.
      final List<Service> _result = new ArrayList<Service>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Service _item;
        _item = new Service();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryServiceActivityId)) {
          _item.dictionaryServiceActivityId = null;
        } else {
          _item.dictionaryServiceActivityId = _cursor.getLong(_cursorIndexOfDictionaryServiceActivityId);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfCostDetail)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
        }
        _item.costDetail = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCostWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
        }
        _item.costWork = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _item.info = null;
        } else {
          _item.info = _cursor.getString(_cursorIndexOfInfo);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _item.odometer = null;
        } else {
          _item.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ServiceEmbedded>> getAllEmbededLive(final Long carId) {
    // The activity columns are renamed with a p_activity_ prefix so that lookups of id and name
    // find the r_service columns unambiguously. The inner join drops any service whose activity
    // row is absent.
    final String _sql = "SELECT r_service.*, r_dictionary_service_activity.id as p_activity_id, r_dictionary_service_activity.name as p_activity_name, r_dictionary_service_activity.repeat_distance as p_activity_repeat_distance, r_dictionary_service_activity.repeat_month as p_activity_repeat_month FROM r_service inner join r_dictionary_service_activity on r_dictionary_service_activity.id == r_service.dictionary_service_activity_id WHERE r_service.car_id = ? ORDER BY r_service.odometer desc, r_service.created desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once here; the same bound statement is reused every time the LiveData
    // recomputes.
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    // Room re-runs the Callable on its query executor whenever r_service or
    // r_dictionary_service_activity is modified. The false argument means the query is not wrapped
    // in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"r_service","r_dictionary_service_activity"}, false, new Callable<List<ServiceEmbedded>>() {
      @Override
      public List<ServiceEmbedded> call() throws Exception {
        // There is no assertNotSuspendingTransaction here, because this runs on Room's background
        // executor instead of the caller's thread.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDictionaryServiceActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_service_activity_id");
          final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
          final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
          // The four prefixed aliases from the SELECT are read here, each into its own index.
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "p_activity_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "p_activity_name");
          final int _cursorIndexOfRepeatDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "p_activity_repeat_distance");
          final int _cursorIndexOfRepeatMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "p_activity_repeat_month");
          // A new list is built on each recompute, so observers receive a fresh list every time a
          // change in either table triggers the query.
          final List<ServiceEmbedded> _result = new ArrayList<ServiceEmbedded>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ServiceEmbedded _item;
            final Service _tmpService;
            // A Service is set to null only when all eight columns are NULL. That cannot happen
            // here: the join equality excludes rows with a NULL dictionary_service_activity_id, so
            // the service part is always built.
            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDictionaryServiceActivityId) && _cursor.isNull(_cursorIndexOfCostDetail) && _cursor.isNull(_cursorIndexOfCostWork) && _cursor.isNull(_cursorIndexOfInfo) && _cursor.isNull(_cursorIndexOfOdometer) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfCarId)) {
              _tmpService = null;
            } else {
              _tmpService = new Service();
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpService.id = null;
              } else {
                _tmpService.id = _cursor.getLong(_cursorIndexOfId);
              }
              if (_cursor.isNull(_cursorIndexOfDictionaryServiceActivityId)) {
                _tmpService.dictionaryServiceActivityId = null;
              } else {
                _tmpService.dictionaryServiceActivityId = _cursor.getLong(_cursorIndexOfDictionaryServiceActivityId);
              }
              final Double _tmp;
              if (_cursor.isNull(_cursorIndexOfCostDetail)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
              }
              _tmpService.costDetail = __bigDecimalToDoubleConverter.toNumber(_tmp);
              final Double _tmp_1;
              if (_cursor.isNull(_cursorIndexOfCostWork)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
              }
              _tmpService.costWork = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
              if (_cursor.isNull(_cursorIndexOfInfo)) {
                _tmpService.info = null;
              } else {
                _tmpService.info = _cursor.getString(_cursorIndexOfInfo);
              }
              if (_cursor.isNull(_cursorIndexOfOdometer)) {
                _tmpService.odometer = null;
              } else {
                _tmpService.odometer = _cursor.getLong(_cursorIndexOfOdometer);
              }
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfCreated)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
              }
              _tmpService.created = __dateToLongConverter.toDate(_tmp_2);
              if (_cursor.isNull(_cursorIndexOfCarId)) {
                _tmpService.carId = null;
              } else {
                _tmpService.carId = _cursor.getLong(_cursorIndexOfCarId);
              }
            }
            final DictionaryServiceActivity _tmpActivity;
            // The same rule applies to the activity. p_activity_id equals a non-null join key in
            // every row, so this branch always builds an activity.
            if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfRepeatDistance) && _cursor.isNull(_cursorIndexOfRepeatMonth)) {
              _tmpActivity = null;
            } else {
              _tmpActivity = new DictionaryServiceActivity();
              if (_cursor.isNull(_cursorIndexOfId_1)) {
                _tmpActivity.id = null;
              } else {
                _tmpActivity.id = _cursor.getLong(_cursorIndexOfId_1);
              }
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpActivity.name = null;
              } else {
                _tmpActivity.name = _cursor.getString(_cursorIndexOfName);
              }
              if (_cursor.isNull(_cursorIndexOfRepeatDistance)) {
                _tmpActivity.repeatDistance = null;
              } else {
                _tmpActivity.repeatDistance = _cursor.getLong(_cursorIndexOfRepeatDistance);
              }
              if (_cursor.isNull(_cursorIndexOfRepeatMonth)) {
                _tmpActivity.repeatMonth = null;
              } else {
                _tmpActivity.repeatMonth = _cursor.getLong(_cursorIndexOfRepeatMonth);
              }
            }
            // Each ServiceEmbedded pairs the service with its activity from the same cursor row,
            // keeping the query's odometer then created ordering.
            _item = new ServiceEmbedded();
            _item.service = _tmpService;
            _item.activity = _tmpActivity;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed. The statement stays alive because the next invalidation
          // runs the Callable again with it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Service> getAllByServiceActivityId(final Long dictionaryServiceActivityId) {
    // Same filter as getByActivityId, but rows with equal odometer values are then ordered newest
    // created first, giving a stable order.
    final String _sql = "SELECT r_service.*FROM r_service where r_service.dictionary_service_activity_id == ? order by r_service.odometer desc, r_service.created desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL and yields an empty list, since the equality test never matches
    // NULL.
    if (dictionaryServiceActivityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, dictionaryServiceActivityId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDictionaryServiceActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictionary_service_activity_id");
      final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
      final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
      final List<Service> _result = new ArrayList<Service>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Service _item;
        _item = new Service();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfDictionaryServiceActivityId)) {
          _item.dictionaryServiceActivityId = null;
        } else {
          _item.dictionaryServiceActivityId = _cursor.getLong(_cursorIndexOfDictionaryServiceActivityId);
        }
        final Double _tmp;
        if (_cursor.isNull(_cursorIndexOfCostDetail)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
        }
        _item.costDetail = __bigDecimalToDoubleConverter.toNumber(_tmp);
        final Double _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCostWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
        }
        _item.costWork = __bigDecimalToDoubleConverter.toNumber(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _item.info = null;
        } else {
          _item.info = _cursor.getString(_cursorIndexOfInfo);
        }
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _item.odometer = null;
        } else {
          _item.odometer = _cursor.getLong(_cursorIndexOfOdometer);
        }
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BigDecimal getTotalPriceByCar(final Long carId) {
    // Each row adds cost_detail plus cost_work. If either is NULL the row's sum is NULL and SUM
    // skips it. For rows (10, 5) and (20, 0) the result is 35.0.
    final String _sql = "SELECT sum(cost_detail + cost_work) value FROM r_service WHERE car_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null carId no row matches, and SUM over no rows gives NULL.
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, carId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final BigDecimal _result;
      // An aggregate without GROUP BY always returns exactly one row, so this branch runs even
      // when the car has no services.
      if(_cursor.moveToFirst()) {
        final Double _tmp;
        // The single unnamed result column is read by position 0. A NULL sum, for no matching rows
        // or only rows with a NULL cost, gives a null BigDecimal.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(0);
        }
        // The double total is turned into a BigDecimal by the same converter used for the
        // individual costs.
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

  // Reports an empty list of converters needed from outside, since both converters used here are
  // created as fields of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
