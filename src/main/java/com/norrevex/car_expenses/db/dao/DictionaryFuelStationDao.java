/*
 * Fuel station contract: insert returns the new row id, getAll lists stations, and getByName finds
 * one by name.
 */
package com.norrevex.car_expenses.db.dao;

import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;

import java.util.List;

public interface DictionaryFuelStationDao {
    long insert(DictionaryFuelStation station);

    List<DictionaryFuelStation> getAll();

    DictionaryFuelStation getByName(String name);
}
