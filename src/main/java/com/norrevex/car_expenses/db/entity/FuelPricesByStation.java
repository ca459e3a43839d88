/*
 * Room table of fuel prices, each row pricing one fuel type at one fuel station. The foreign keys
 * tie dictionaryFuelTypeId and dictionaryFuelStationId to the id columns of DictionaryFuelType and
 * DictionaryFuelStation. Lombok generates the accessors, the builder and both constructors.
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

/**
 * Indexing each child column keeps foreign-key checks from scanning the whole table when a parent
 * row is updated or deleted.
 */
@Entity(
        foreignKeys = {
                @ForeignKey(
                        entity = DictionaryFuelType.class,
                        parentColumns = {"id"},
                        childColumns = {"dictionaryFuelTypeId"}),
                @ForeignKey(
                        entity = DictionaryFuelStation.class,
                        parentColumns = {"id"},
                        childColumns = {"dictionaryFuelStationId"}),
        },
        indices = {
                @Index(value = "dictionaryFuelTypeId"),
                @Index(value = "dictionaryFuelStationId"),
        })
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FuelPricesByStation {
    // Leave this null before inserting so that Room assigns the next id.
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public BigDecimal price;
    public Date edited;
    // A value with no matching parent id makes the insert fail the foreign-key constraint.
    public Long dictionaryFuelTypeId;
    public Long dictionaryFuelStationId;
}
