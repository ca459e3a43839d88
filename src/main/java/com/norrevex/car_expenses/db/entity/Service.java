/*
 * Room entity for the service table, one row per service with part and labour costs, odometer,
 * creation date and car id; the activity it records is referenced by id.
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
@Entity(tableName = "service")
public class Service {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    /**
     * ServiceEmbedded joins on this column to load the matching activity row.
     */
    public Long dictionaryServiceActivityId;
    public BigDecimal costDetail;
    public BigDecimal costWork;
    public String info;
    public Long odometer;
    public Date created;
    @ColumnInfo(defaultValue = "0")
    public Long carId;
}
