/*
 * Declares data access for station fuel prices: insert returning the new id, update, delete, two
 * single-entry lookups, and a list of entries with their fuel type and station.
 */
package com.norrevex.car_expenses.db.dao;

import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;

import java.util.List;

public interface FuelPricesByStationDao {
    long insert(FuelPricesByStation price);

    void update(FuelPricesByStation price);

    void delete(FuelPricesByStation price);

    FuelPricesByStation getById(Long id);

    FuelPricesByStation getByStationIdAndFuelTypeId(Long stationId, Long fuelTypeId);

    List<FuelPricesByStationEmbeded> getAllEmbeded();
}
