/*
 * Car contract: insert returns the new row id, and getActualsLive gives an observable list of
 * cars.
 */
package com.norrevex.car_expenses.db.dao;

import androidx.lifecycle.LiveData;

import com.norrevex.car_expenses.db.entity.Car;

import java.util.List;

public interface CarDao {
    long insert(Car car);

    void update(Car car);

    LiveData<List<Car>> getActualsLive();
}
