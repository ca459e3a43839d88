/*
 * Holds the repair and other totals for one year or month; year rows nest their months in an
 * insertion-ordered map.
 */
package com.norrevex.car_expenses.activity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

class RepairStatRow {
    String name;

    String type;
    BigDecimal repairPrice;
    BigDecimal otherPrice;

    int count;

    LinkedHashMap<String, RepairStatRow> months;

    public RepairStatRow(String name, String type) {
        this.repairPrice =  BigDecimal.ZERO;
        this.otherPrice =  BigDecimal.ZERO;
        this.count = 0;
        this.months = new LinkedHashMap<>();

        this.name = name;
        this.type = type;
    }
}
