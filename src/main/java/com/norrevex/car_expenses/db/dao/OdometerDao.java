/*
 * Declares per-car odometer lookups: the first and last reading as Integer, and for refuels,
 * services and repairs a pair of finders. Each finder takes a car id, a Long odometer and a date,
 * and returns one record of its type.
 */
package com.norrevex.car_expenses.db.dao;

import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.db.entity.Service;

import java.util.Date;

public interface OdometerDao {
    Integer getLastOdometerValue(Long carId);

    Integer getFirstOdometerValue(Long carId);

    Refuel findFuelWithOdometerLessThenEntered(Long carId, Long userOdometer, Date refuelDate);

    Refuel findFuelWithOdometerMoreThenEntered(Long carId, Long userOdometer, Date refuelDate);

    Service findServiceWithOdometerLessThenEntered(Long carId, Long userOdometer, Date serviceDate);

    Service findServiceWithOdometerMoreThenEntered(Long carId, Long userOdometer, Date serviceDate);

    Repair findRepairWithOdometerLessThenEntered(Long carId, Long userOdometer, Date repairDate);

    Repair findRepairWithOdometerMoreThenEntered(Long carId, Long userOdometer, Date repairDate);
}
