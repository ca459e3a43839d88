/*
 * Declares Room access to the r_repair table: insert, update, delete, lookup by id, a live list of
 * a car's repairs, and the car's total repair cost. The live list joins the user, car, car group
 * and place tables, so repairs whose user or car group row is missing drop out.
 */
package com.norrevex.car_expenses.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.norrevex.car_expenses.db.entity.Repair;

import java.math.BigDecimal;
import java.util.List;

@Dao
public interface RepairDao {

	@Insert
	long insert(Repair repair);

	@Update
	void update(Repair repair);

	@Delete
	void delete(Repair repair);

	@Query("select * from r_repair where id = :repairId")
	Repair getById(final Long repairId);

	/**
	 * The query has no ORDER BY, so the list order is whatever SQLite returns. The left join keeps
	 * repairs that have no station. Room re-runs the query when the tables it reads change.
	 */
	@Transaction
	@Query("select s.*, u.name as createdByUserName, p.name as fuelSupplyingStationName, cg.name as fuelSupplyingStationGroupName from r_repair s "
		+ "join r_user u on s.created_by_user_id = u.id "
		+ "join r_car c on s.car_id = c.id "
		+ "join r_car_group cg on c.group_id = cg.id "
		+ "left join r_place p on s.station_id = p.id "
		+ "where s.car_id = :carId")
	LiveData<List<Repair>> getAllLive(final Long carId);

	/**
	 * Sums the price of each repair of the car. The result is NULL, not zero, when the car has no
	 * repairs.
	 */
	@Query("SELECT SUM(price) FROM r_repair where car_id = :carId")
	BigDecimal getTotalPriceByCar(final Long carId);
}
