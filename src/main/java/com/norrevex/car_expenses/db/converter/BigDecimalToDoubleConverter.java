/*
 * Room type converters that store a BigDecimal as a Double and read it back, with null kept as
 * null.
 */
package com.norrevex.car_expenses.db.converter;

import androidx.room.TypeConverter;

import java.math.BigDecimal;

public class BigDecimalToDoubleConverter {
    @TypeConverter
    public Double fromNumber(BigDecimal number) {
        return number == null ? null : number.doubleValue();
    }

    @TypeConverter
    public BigDecimal toNumber(Double number) {
        // Scale is not kept: 2.50 is stored as 2.5 and comes back as 2.5.
        return number == null ? null : BigDecimal.valueOf(number);
    }
}
