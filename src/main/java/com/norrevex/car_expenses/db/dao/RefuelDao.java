/*
 * Declares Room access to the r_refuel table: insert, update, delete and lookup by id, plus lists
 * filtered by car, date range or station, counts, and a spending total. The embedded queries join
 * the user, car, car group, fuel type and place tables to add display names next to each refuel's
 * columns. The LiveData variant is re-run by Room whenever the tables it reads change.
 */
package com.norrevex.car_expenses.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.db.entity.RefuelEmbedded;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@Dao
public interface RefuelDao {

	@Insert
	long insert(Refuel refuel);

	@Update
	void update(Refuel refuel);

	@Delete
	void delete(Refuel refuel);

	@Query("select * from r_refuel where id = :refuelId")
	Refuel getById(final Long refuelId);

	/**
	 * The inner joins drop any refuel whose user, car, car group or fuel type row is missing. The
	 * left join on r_place keeps refuels without a station and leaves fuelSupplyingStationName
	 * null. The column aliased fuelSupplyingStationGroupName holds the car group's name. BETWEEN
	 * includes both end dates.
	 */
	@Transaction
	@Query("select f.*, u.name as createdByUserName, g.name as fuelTypeName, p.name as fuelSupplyingStationName, cg.name as fuelSupplyingStationGroupName"
		+ " from r_refuel f"
		+ " join r_user u on f.created_by_user_id = u.id"
		+ " join r_car c on f.car_id = c.id"
		+ " join r_car_group cg on c.group_id = cg.id"
		+ " join r_fuel_type g on f.fuel_type_id = g.id"
		+ " left join r_place p on f.station_id = p.id"
		+ " where f.car_id = :carId and f.created between :startDate and :endDate "
		+ " order by f.odometer desc")
	List<RefuelEmbedded> getAllEmbeddedOrderByOdometer(final Long carId, final Date startDate, final Date endDate);

	/**
	 * Same joins and ordering as the dated list, but over all of the car's refuels, with no date
	 * filter.
	 */
	@Transaction
	@Query("select f.*, u.name as createdByUserName, g.name as fuelTypeName, p.name as fuelSupplyingStationName, cg.name as fuelSupplyingStationGroupName"
		+ " from r_refuel f"
		+ " join r_user u on f.created_by_user_id = u.id"
		+ " join r_car c on f.car_id = c.id"
		+ " join r_car_group cg on c.group_id = cg.id"
		+ " join r_fuel_type g on f.fuel_type_id = g.id"
		+ " left join r_place p on f.station_id = p.id"
		+ " where f.car_id = :carId"
		+ " order by f.odometer desc")
	LiveData<List<RefuelEmbedded>> getAllEmbeddedOrderByOdometerLive(final Long carId);

	/**
	 * Despite its name, this query sorts by created date, newest first, and does not sort by
	 * odometer. The date bounds are inclusive.
	 */
	@Query("select * from r_refuel where car_id = :carId and created between :startDate and :endDate order by created desc")
	List<Refuel> getAllOrderByOdometerBetweenDates(final Long carId, final Date startDate, final Date endDate);

    @Query("select * from r_refuel where car_id = :carId order by odometer desc")
	List<Refuel> getAllOrderByOdometer(final Long carId);

	@Query("select count(*) from r_refuel")
	Long getCount();

	@Query("select count(*) from r_refuel where car_id = :carId")
	Long getCount(final Long carId);

	/**
	 * Sums price times volume for each refuel of the car. SQL SUM yields NULL when the car has no
	 * refuels, not zero.
	 */
	@Query("SELECT SUM(price * volume) FROM r_refuel where car_id = :carId")
	BigDecimal getTotalPriceByCar(final Long carId);

	/**
	 * Takes the user_price of the station's newest refuel by created date, even when that price is
	 * NULL.
	 */
	@Query("SELECT user_price FROM r_refuel where station_id = :stationId order by created desc limit 1")
    Long getLastUserPriceByStationId(final Long stationId);

	/**
	 * LIMIT 1 means the list holds at most one refuel: the newest one at the station with a
	 * non-null, non-zero user_price. Rows priced 0 or NULL are skipped.
	 */
	@Query("SELECT * FROM r_refuel where station_id = :stationId and user_price is not null and user_price <> 0 order by created desc limit 1")
	List<Refuel> getAllByFuelPricesByStationId(final Long stationId);
}
