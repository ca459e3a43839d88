/*
 * Room table "refuel" with one row per fill-up. Each row records the odometer reading, volume and
 * price per volume for a car. It points at the station price it used through foreign keys to
 * FuelPricesByStation and Car.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity(
    tableName = "refuel",
    foreignKeys = {
        @ForeignKey(entity = FuelPricesByStation.class, parentColumns = "id", childColumns = "fuelPricesByStationId"),
        @ForeignKey(entity = Car.class, parentColumns = "id", childColumns = "carId"),
    },
    indices = {
        @Index(value = "fuelPricesByStationId"),
        @Index(value = "carId"),
    }
)
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Refuel {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    // Must name an existing FuelPricesByStation id, or the insert fails.
    public Long fuelPricesByStationId;
    public Long odometer;
    // Stored on the refuel itself, so it holds its value if the linked station price is later
    // edited.
    public BigDecimal pricePerVolume;
    public BigDecimal volume;
    public Date created;
    public Long carId;
    // Boxed, so it can be null as well as true or false.
    public Boolean isFull;
}
