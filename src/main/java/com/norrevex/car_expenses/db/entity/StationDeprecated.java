/*
 * Room entity still mapped to the station table, holding a name, fuel label and price; its
 * package-private fields are read and written through Lombok-generated accessors.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity(tableName = "station")
@Deprecated
public class StationDeprecated {
    @PrimaryKey(autoGenerate = true)
    Long id;
    String name;
    String fuel;
    BigDecimal price;
}
