/*
 * Room type converters that store a Date as epoch milliseconds in a Long and turn it back, with
 * null kept as null.
 */
package com.norrevex.car_expenses.db.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateToLongConverter {
    @TypeConverter
    public Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}
