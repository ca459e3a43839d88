/*
 * Room query result like FuelPricesByStationEmbeded, except that it gathers the related fuel types
 * and stations into lists.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

import lombok.Data;

@Data
public class FuelPricesByStationRelation {

    @Embedded
    public FuelPricesByStation fuelPricesByStation;

    /**
     * Gets every DictionaryFuelType whose id equals this row's dictionaryFuelTypeId, and stays
     * empty when none match.
     */
    @Relation(
            parentColumn = "dictionaryFuelTypeId",
            entityColumn = "id"
    )
    public List<DictionaryFuelType> dictionaryFuelType;

    @Relation(
            parentColumn = "dictionaryFuelStationId",
            entityColumn = "id"
    )
    public List<DictionaryFuelStation> dictionaryFuelStation;
}
