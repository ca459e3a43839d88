/*
 * Reads odometer readings for one car from the refuel, service and repair tables through Room.
 * Each method builds an SQL statement, binds the car id and any other arguments, runs it on the
 * shared database, and turns at most the first result row into a return value. A null argument is
 * bound as SQL NULL, so any comparison against it matches no row and the method returns null. The
 * same date converter turns Date arguments into longs for binding and turns stored longs back into
 * Dates. Every method closes its cursor and releases its pooled statement before returning.
 */
package com.norrevex.car_expenses.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.norrevex.car_expenses.db.converter.DateToLongConverter;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.db.entity.Service;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OdometerDao_Impl implements OdometerDao {
    // Database that every query in this class runs against; it is supplied once through the
    // constructor.
    private final RoomDatabase db;

    // Used in both directions: it turns Date arguments into longs before binding, and it turns
    // stored long columns back into Date fields on the results.
    private final DateToLongConverter dateToLongConverter = new DateToLongConverter();

    public OdometerDao_Impl(RoomDatabase _db) {
        this.db = _db;
    }

    // Returns the highest odometer value recorded for the car across refuels, services and
    // repairs, or null when the car has none. For example, readings 1000 (refuel), 1500 (service)
    // and 1200 (repair) give 1500.
    @Override
    public Integer getLastOdometerValue(final Long carId) {
        // UNION merges the three single-column selects and drops duplicate values, and the
        // trailing ORDER BY sorts the merged set. The first row is therefore the maximum, and
        // negative readings are not filtered out here.
        final String _sql = "select odometer from r_refuel where car_id = ? UNION select odometer from r_service where car_id = ? UNION select odometer from r_repair where car_id = ? order by odometer desc";
        // The same car id fills all three placeholders, so each branch of the UNION is limited to
        // the same car.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (carId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, carId);
        }
        if (carId == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, carId);
        }
        this.db.assertNotSuspendingTransaction();
        // Only the first row is used, so the rest of the sorted result is never read.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            Integer _result;
            if(_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    // The reading is narrowed to int here, while the find methods read the same
                    // column as a long.
                    _tmp = _cursor.getInt(0);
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

    // Returns the lowest non-negative odometer value for the car across the three tables, or null
    // when there is none. With readings -1, 300 and 800, the -1 is excluded by the odometer >= 0
    // filter and 300 is returned.
    @Override
    public Integer getFirstOdometerValue(final Long carId) {
        // Each branch applies the odometer >= 0 filter on its own before the UNION. The ascending
        // sort then puts the minimum first.
        final String _sql = "select odometer from r_refuel where car_id = ? and odometer >= 0 UNION select odometer from r_service where car_id = ? and odometer >= 0 UNION select odometer from r_repair where car_id = ? and odometer >= 0 order by odometer asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (carId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, carId);
        }
        if (carId == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, carId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            Integer _result;
            if(_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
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

    // Finds the refuel of this car with the highest odometer below userOdometer among those
    // created after refuelDate. For example, with userOdometer 5000 and rows (4800, later), (4900,
    // later) and (4950, earlier), the result is the 4900 row. Only odometer and created are filled
    // in on the returned Refuel.
    @Override
    public Refuel findFuelWithOdometerLessThenEntered(final Long carId, final Long userOdometer, final Date refuelDate) {
        final String _sql = "select odometer, created from r_refuel where car_id = ? and odometer < ? and created > ? order by odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (userOdometer == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, userOdometer);
        }
        // A null date converts to a null long and binds as NULL, so "created > NULL" matches
        // nothing and the method returns null.
        final Long _tmp = this.dateToLongConverter.fromDate(refuelDate);
        if (_tmp == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Refuel _result;
            if(_cursor.moveToFirst()) {
                // Only the two selected columns are copied into the new entity, and every other
                // field keeps its default value.
                _result = new Refuel();
                if (_cursor.isNull(0)) {
                    _result.odometer = null;
                } else {
                    _result.odometer = _cursor.getLong(0);
                }
                final Long _tmp_1;
                if (_cursor.isNull(1)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(1);
                }
                // A NULL created column stays null, because the Long is passed to the converter as
                // it is.
                _result.created = dateToLongConverter.toDate(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Mirror of the lookup above: it finds the car's refuel with a reading above userOdometer that
    // was created before refuelDate. Because the sort is descending, the highest such reading is
    // returned.
    @Override
    public Refuel findFuelWithOdometerMoreThenEntered(final Long carId, final Long userOdometer, final Date refuelDate) {
        // Both find directions sort by odometer descending, so the first row is always the largest
        // matching reading.
        final String _sql = "select odometer, created from r_refuel where car_id = ? and odometer > ? and created < ? order by odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (userOdometer == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, userOdometer);
        }
        final Long _tmp = this.dateToLongConverter.fromDate(refuelDate);
        if (_tmp == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Refuel _result;
            if(_cursor.moveToFirst()) {
                _result = new Refuel();
                if (_cursor.isNull(0)) {
                    _result.odometer = null;
                } else {
                    _result.odometer = _cursor.getLong(0);
                }
                final Long _tmp_1;
                if (_cursor.isNull(1)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(1);
                }
                _result.created = dateToLongConverter.toDate(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same lookup as the refuel version, but on r_service: it finds the highest reading below
    // userOdometer among services created after serviceDate. Only odometer and created are set on
    // the result.
    @Override
    public Service findServiceWithOdometerLessThenEntered(final Long carId, final Long userOdometer, final Date serviceDate) {
        final String _sql = "select odometer, created from r_service where car_id = ? and odometer < ? and created > ? order by odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (userOdometer == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, userOdometer);
        }
        final Long _tmp = this.dateToLongConverter.fromDate(serviceDate);
        if (_tmp == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Service _result;
            if(_cursor.moveToFirst()) {
                _result = new Service();
                if (_cursor.isNull(0)) {
                    _result.odometer = null;
                } else {
                    _result.odometer = _cursor.getLong(0);
                }
                final Long _tmp_1;
                if (_cursor.isNull(1)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(1);
                }
                _result.created = dateToLongConverter.toDate(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // On r_service, finds the highest reading above userOdometer among services created before
    // serviceDate, or null when none match.
    @Override
    public Service findServiceWithOdometerMoreThenEntered(final Long carId, final Long userOdometer, final Date serviceDate) {
        final String _sql = "select odometer, created from r_service where car_id = ? and odometer > ? and created < ? order by odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (userOdometer == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, userOdometer);
        }
        final Long _tmp = this.dateToLongConverter.fromDate(serviceDate);
        if (_tmp == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Service _result;
            if(_cursor.moveToFirst()) {
                _result = new Service();
                if (_cursor.isNull(0)) {
                    _result.odometer = null;
                } else {
                    _result.odometer = _cursor.getLong(0);
                }
                final Long _tmp_1;
                if (_cursor.isNull(1)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(1);
                }
                _result.created = dateToLongConverter.toDate(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // On r_repair, finds the highest reading below userOdometer among repairs created after
    // repairDate, filling only odometer and created.
    @Override
    public Repair findRepairWithOdometerLessThenEntered(final Long carId, final Long userOdometer, final Date repairDate) {
        final String _sql = "select odometer, created from r_repair where car_id = ? and odometer < ? and created > ? order by odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (userOdometer == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, userOdometer);
        }
        final Long _tmp = this.dateToLongConverter.fromDate(repairDate);
        if (_tmp == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Repair _result;
            if(_cursor.moveToFirst()) {
                _result = new Repair();
                if (_cursor.isNull(0)) {
                    _result.odometer = null;
                } else {
                    _result.odometer = _cursor.getLong(0);
                }
                final Long _tmp_1;
                if (_cursor.isNull(1)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(1);
                }
                _result.created = dateToLongConverter.toDate(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // On r_repair, finds the highest reading above userOdometer among repairs created before
    // repairDate. Any null argument makes the result null.
    @Override
    public Repair findRepairWithOdometerMoreThenEntered(final Long carId, final Long userOdometer, final Date repairDate) {
        final String _sql = "select odometer, created from r_repair where car_id = ? and odometer > ? and created < ? order by odometer desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (carId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, carId);
        }
        if (userOdometer == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindLong(2, userOdometer);
        }
        final Long _tmp = this.dateToLongConverter.fromDate(repairDate);
        if (_tmp == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _tmp);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final Repair _result;
            if(_cursor.moveToFirst()) {
                _result = new Repair();
                if (_cursor.isNull(0)) {
                    _result.odometer = null;
                } else {
                    _result.odometer = _cursor.getLong(0);
                }
                final Long _tmp_1;
                if (_cursor.isNull(1)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(1);
                }
                _result.created = dateToLongConverter.toDate(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list, so no type converters need to be supplied from outside. The date
    // converter is created by this class itself.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
