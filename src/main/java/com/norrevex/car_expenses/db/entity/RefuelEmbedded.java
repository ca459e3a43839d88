/*
 * Room query result that loads a refuel with its car and its station price.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import lombok.Data;

@Data
public class RefuelEmbedded {

    @Embedded
    public Refuel refuel;

    /**
     * The entity attribute points Room at the table to query, because the field's type is not
     * itself an entity.
     */
    @Relation(
            entity = FuelPricesByStation.class,
            parentColumn = "fuelPricesByStationId",
            entityColumn = "id"
    )
    public FuelPricesByStationEmbeded fuelPricesByStation;

    @Relation(
            parentColumn = "carId",
            entityColumn = "id"
    )
    public Car car;
}
