/*
 * Read-only fuel type contract: all types ordered by sort, or one type by its exact name.
 */
package com.norrevex.car_expenses.db.dao;

import com.norrevex.car_expenses.db.entity.DictionaryFuelType;

import java.util.List;

public interface DictionaryFuelTypeDao {
    List<DictionaryFuelType> getAllOrderBySort();

    DictionaryFuelType getByName(String name);
}
