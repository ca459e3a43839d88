/*
 * Room query result that returns a price row together with its single fuel type and single
 * station, matched on the row's two foreign-key columns.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import lombok.Data;

@Data
public class FuelPricesByStationEmbeded {
    @Embedded
    public FuelPricesByStation fuelPricesByStation;

    /**
     * Stays null when no fuel type has a matching id.
     */
    @Relation(
            parentColumn = "dictionaryFuelTypeId",
            entityColumn = "id"
    )
    public DictionaryFuelType dictionaryFuelType;

    @Relation(
            parentColumn = "dictionaryFuelStationId",
            entityColumn = "id"
    )
    public DictionaryFuelStation dictionaryFuelStation;
}
