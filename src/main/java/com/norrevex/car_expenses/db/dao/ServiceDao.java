/*
 * Declares the operations on Service rows: insert, delete and update of a single Service, lookups
 * by id, by activity, by service activity or of all rows, a per-car observable list of
 * ServiceEmbedded, and a per-car price total.
 */
package com.norrevex.car_expenses.db.dao;

import androidx.lifecycle.LiveData;

import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.db.entity.ServiceEmbedded;

import java.math.BigDecimal;
import java.util.List;

public interface ServiceDao {
    long insert(Service service);

    void delete(Service service);

    void update(Service service);

    List<Service> getByActivityId(Long activityId);

    LiveData<List<ServiceEmbedded>> getAllEmbededLive(Long carId);

    List<Service> getAllByServiceActivityId(Long serviceActivityId);

    List<Service> getAll();

    Service getById(Long id);

    BigDecimal getTotalPriceByCar(Long carId);
}
