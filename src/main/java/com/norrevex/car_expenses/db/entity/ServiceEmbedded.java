/*
 * Room query result that pairs a Service row's columns with the DictionaryServiceActivity whose id
 * equals its dictionaryServiceActivityId.
 */
package com.norrevex.car_expenses.db.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import lombok.Data;

@Data
public class ServiceEmbedded {
    @Embedded
    public Service service;
    @Relation(
            parentColumn = "dictionaryServiceActivityId",
            entityColumn = "id"
    )
    public DictionaryServiceActivity activity;
}
