/*
 * Reads gas-station prices through a DBHelper instead of Room, using one shared instance returned
 * by getInstance. Each call to getStations opens a readable database from a new DBHelper, runs one
 * joined query, copies each row into a StationDeprecated, then closes the cursor and the database
 * before returning the list.
 */
package com.norrevex.car_expenses.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.DBHelper;
import com.norrevex.car_expenses.db.entity.StationDeprecated;

import java.util.ArrayList;
import java.util.List;

public class StationsController {
    private static final StationsController stationController = new StationsController();
    public static StationsController getInstance() { return stationController; }

    public List<StationDeprecated> getStations() {
        SQLiteDatabase db = new DBHelper(App.getContext()).getReadableDatabase();
        // gas_station holds ids in its name and fuel columns, which the joins resolve to names
        // from station and fuel; LEFT JOIN keeps a price row even when its station or fuel id has
        // no match, and rows come out in gs.time order.
        String sql = "select gs.id, f.fuel, s.name, gs.price from gas_station gs " +
            "left join station s on s.id = gs.name " +
            " left join fuel f on f.id = gs.fuel " +
            " order by gs.time";
        Cursor cursor = db.rawQuery(sql,null);
        //Iterate a cursor adding all rows to array list
        List<StationDeprecated> stations = new ArrayList<StationDeprecated>();
        if (cursor.moveToFirst()) {
            do {
                StationDeprecated item = new StationDeprecated();
                item.setId(cursor.getLong(0));
                item.setFuel(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setPrice(java.math.BigDecimal.valueOf(cursor.getDouble(3)));
                stations.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return stations;
    }
}
