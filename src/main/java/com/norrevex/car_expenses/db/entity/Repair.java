/*
 * Room entity for the repair table, one row per repair, holding part and labour costs separately
 * with odometer, creation date and owning car id; Lombok generates accessors, builder and
 * constructors.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity(tableName = "repair")
public class Repair {
    /**
     * A null id on insert lets the database assign the next one.
     */
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public String name;
    public BigDecimal costDetail;
    public BigDecimal costWork;
    public String info;
    public Long odometer;
    public Boolean other;
    public Date created;
    @ColumnInfo(defaultValue = "0")
    public Long carId;
}
