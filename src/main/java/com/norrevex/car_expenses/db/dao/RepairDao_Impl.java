/*
 * Maps Repair objects to rows of the r_repair table and back through Room's RoomDatabase. The
 * constructor builds three adapters that hold the INSERT, DELETE and UPDATE statements and bind a
 * Repair's fields to their placeholders. insert, delete and update each run one adapter inside a
 * transaction on the shared db. Reads bind a car or row id to a RoomSQLiteQuery and copy each
 * cursor row, field by field, into a new Repair. The two converter fields turn BigDecimal costs
 * into doubles and created dates into longs on the way in, and back again on the way out.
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
import com.norrevex.car_expenses.db.entity.Repair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements RepairDao against one RoomDatabase; every field is final and set once, so calls share
 * only the database, the adapters and the converters.
 */
@SuppressWarnings("unchecked")
public final class RepairDao_Impl implements RepairDao {
    private final RoomDatabase db;

    /**
     * Used by every insert call; the column list in createQuery and the placeholder numbers in
     * bind must name the same nine columns in the same order.
     */
    private final EntityInsertionAdapter<Repair> __insertionAdapterOfRepair;

    private final EntityDeletionOrUpdateAdapter<Repair> __deletionAdapterOfRepair;

    private final EntityDeletionOrUpdateAdapter<Repair> __updateAdapterOfRepair;

    /**
     * Created directly here and used by both the write adapters and every read method, so writes
     * and reads convert costs and dates the same way.
     */
    private final BigDecimalToDoubleConverter bigDecimalToDoubleConverter = new BigDecimalToDoubleConverter();

    private final DateToLongConverter dateToLongConverter = new DateToLongConverter();

    /**
     * Builds the three write adapters over the given database; their bind methods read the
     * converter fields, which the field initialisers have already set before this body runs.
     */
    public RepairDao_Impl(RoomDatabase db) {
        this.db = db;
        this.__insertionAdapterOfRepair = new EntityInsertionAdapter<Repair>(db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict, such as a duplicate key, abort the
                // statement and throw instead of replacing the existing row.
                return "INSERT OR ABORT INTO `r_repair` (`id`,`name`,`cost_detail`,`cost_work`,`info`,`odometer`,`other`,`created`,`car_id`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Repair value) {
                // Each nullable field binds SQL NULL when absent, so a missing value is stored as
                // NULL rather than as 0 or an empty string.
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
                // Costs are stored as doubles, so a BigDecimal keeps only double precision in the
                // column; a null result from the converter is bound as NULL.
                final Double _tmp;
                _tmp = bigDecimalToDoubleConverter.fromNumber(value.costDetail);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, _tmp);
                }
                final Double _tmp_1;
                _tmp_1 = bigDecimalToDoubleConverter.fromNumber(value.costWork);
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
                final Integer _tmp_2;
                // Booleans are stored as integers: true becomes 1, false becomes 0, and null stays
                // NULL, so all three states survive the round trip.
                _tmp_2 = value.other == null ? null : (value.other ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                final Long _tmp_3;
                // created is stored as the long the date converter produces, and this stored value
                // is what getAllLive sorts on.
                _tmp_3 = dateToLongConverter.fromDate(value.created);
                if (_tmp_3 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_3);
                }
                if (value.carId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.carId);
                }
            }
        };
        // Deletes by id alone, so the other fields of the passed Repair are ignored; with a null
        // id the WHERE clause compares against NULL, matches no row and deletes nothing.
        this.__deletionAdapterOfRepair = new EntityDeletionOrUpdateAdapter<Repair>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `r_repair` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Repair value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfRepair = new EntityDeletionOrUpdateAdapter<Repair>(db) {
            @Override
            public String createQuery() {
                // Rewrites every column of the row whose id matches. Placeholder 10 is the WHERE
                // id and is bound from the same field as placeholder 1, so the id itself never
                // changes, and a Repair with a null id updates nothing.
                return "UPDATE OR ABORT `r_repair` SET `id` = ?,`name` = ?,`cost_detail` = ?,`cost_work` = ?,`info` = ?,`odometer` = ?,`other` = ?,`created` = ?,`car_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Repair value) {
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
                final Double _tmp;
                _tmp = bigDecimalToDoubleConverter.fromNumber(value.costDetail);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, _tmp);
                }
                final Double _tmp_1;
                _tmp_1 = bigDecimalToDoubleConverter.fromNumber(value.costWork);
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
                final Integer _tmp_2;
                _tmp_2 = value.other == null ? null : (value.other ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                final Long _tmp_3;
                _tmp_3 = dateToLongConverter.fromDate(value.created);
                if (_tmp_3 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_3);
                }
                if (value.carId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.carId);
                }
                if (value.id == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.id);
                }
            }
        };
    }

    /**
     * setTransactionSuccessful is reached only if insertAndReturnId returns normally, so an
     * exception, such as one from OR ABORT, leaves the transaction unmarked and endTransaction
     * rolls it back.
     */
    @Override
    public long insert(final Repair repair) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            long _result = __insertionAdapterOfRepair.insertAndReturnId(repair);
            db.setTransactionSuccessful();
            return _result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * handle binds the Repair and runs the delete inside the transaction opened here, with the
     * same commit-or-roll-back pattern as insert; update below follows the same steps.
     */
    @Override
    public void delete(final Repair repair) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            __deletionAdapterOfRepair.handle(repair);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(final Repair repair) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            __updateAdapterOfRepair.handle(repair);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public LiveData<List<Repair>> getAllLive(final Long carId) {
        // Newest created value comes first, and repairs with equal created values come out with
        // the higher odometer first. A null carId matches nothing, so the list is empty.
        final String _sql = "SELECT * FROM r_repair where r_repair.car_id = ? ORDER BY r_repair.created desc, r_repair.odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (carId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, carId);
        }
        // The query is bound once, here, and the Callable reruns it each time r_repair is
        // invalidated while the LiveData is observed, so the statement must outlive any single
        // run; false means the read does not run inside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"r_repair"}, false, new Callable<List<Repair>>() {
            @Override
            public List<Repair> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Columns are found by name because the query uses SELECT *, so the table's
                    // column order does not matter, but a missing column throws.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
                    final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
                    final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
                    final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
                    final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
                    // getCount only presizes the list; rows are appended in cursor order, which
                    // keeps the ORDER BY sequence.
                    final List<Repair> _result = new ArrayList<Repair>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Repair _item;
                        _item = new Repair();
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
                        final Double _tmp;
                        if (_cursor.isNull(_cursorIndexOfCostDetail)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
                        }
                        _item.costDetail = bigDecimalToDoubleConverter.toNumber(_tmp);
                        final Double _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfCostWork)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
                        }
                        _item.costWork = bigDecimalToDoubleConverter.toNumber(_tmp_1);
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
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfOther)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfOther);
                        }
                        // Any nonzero stored value reads as true, for example 1 or 2; only 0 reads
                        // as false, and NULL stays null.
                        _item.other = _tmp_2 == null ? null : _tmp_2 != 0;
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        _item.created = dateToLongConverter.toDate(_tmp_3);
                        if (_cursor.isNull(_cursorIndexOfCarId)) {
                            _item.carId = null;
                        } else {
                            _item.carId = _cursor.getLong(_cursorIndexOfCarId);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Each run closes its own cursor, but the bound statement is kept for the next
                    // run.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is released only when the Callable is finalized, because every
                // invalidation reuses the same bound statement.
                _statement.release();
            }
        });
    }

    @Override
    public Repair getById(final Long id) {
        final String _sql = "SELECT * FROM r_repair where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, id);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCostDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_detail");
            final int _cursorIndexOfCostWork = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_work");
            final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
            final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_id");
            final Repair _result;
            // Only the first row is read, and an empty result, which a null id always gives,
            // returns null.
            if (_cursor.moveToFirst()) {
                _result = new Repair();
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
                final Double _tmp;
                if (_cursor.isNull(_cursorIndexOfCostDetail)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getDouble(_cursorIndexOfCostDetail);
                }
                _result.costDetail = bigDecimalToDoubleConverter.toNumber(_tmp);
                final Double _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCostWork)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getDouble(_cursorIndexOfCostWork);
                }
                _result.costWork = bigDecimalToDoubleConverter.toNumber(_tmp_1);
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
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfOther)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfOther);
                }
                _result.other = _tmp_2 == null ? null : _tmp_2 != 0;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfCreated);
                }
                _result.created = dateToLongConverter.toDate(_tmp_3);
                if (_cursor.isNull(_cursorIndexOfCarId)) {
                    _result.carId = null;
                } else {
                    _result.carId = _cursor.getLong(_cursorIndexOfCarId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Unlike getAllLive, this query runs only once, so its statement is released together
            // with the cursor.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BigDecimal getTotalPriceByCar(final Long carId) {
        // SUM adds up cost_detail + cost_work for each row. A row with either cost NULL adds
        // nothing, because the addition yields NULL and SUM skips it: for costs (100, 50) and (20,
        // NULL) the result is 150. With no matching rows SUM returns NULL, and the sum is computed
        // on doubles.
        final String _sql = "SELECT sum(cost_detail + cost_work) value FROM r_repair WHERE car_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (carId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, carId);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final BigDecimal _result;
            // An aggregate without GROUP BY returns one row, so this is the normal path, and a
            // NULL sum reaches the converter as null.
            if (_cursor.moveToFirst()) {
                final Double _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getDouble(0);
                }
                _result = bigDecimalToDoubleConverter.toNumber(_tmp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list; the only converters used here are the two this class creates itself.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
