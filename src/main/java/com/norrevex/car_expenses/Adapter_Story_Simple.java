/*
 * Shows the latest fuel fill-ups of User.selected_car, taking at most values.length rows from
 * zapravka into a cursor held from construction. Each row shows the station and fuel names, found
 * from the fill-up's station id through gas_station and then the station and fuel tables. It also
 * shows the price per litre, the rounded total and the date. A station id of 0 or less skips the
 * lookups and leaves ne_zadano and "-- " in place.
 */
package com.norrevex.car_expenses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Adapter_Story_Simple extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	Users_Setting User;
	SQLiteDatabase db;
	Cursor c;

	// Инициализация данных
	public Adapter_Story_Simple(Context context, String[] values,
			Users_Setting User) {
		super(context, R.layout.adapter_story_simple, values);

		this.context = context;
		this.values = values;

		this.User = User;
		db = User.dbHelper.getWritableDatabase();

		// Ordering by -odometr puts the highest odometr first. limit caps the rows at the array
		// size, so a 10-element array shows the 10 highest-mileage fill-ups.
		c = db.rawQuery("Select * from zapravka where id_car = " + User.selected_car
				+ " order by -odometr limit " + values.length, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create a new simply view item for the ListView
		View ViewItem = inflater.inflate(R.layout.adapter_story_simple,
				parent, false);

		// For refactor background color in ListView
		if (position % 2 == 1) {
			// если нечётный
			ViewItem.setBackgroundColor(context.getResources().getColor(
					R.color.color_table_item));
		}

		TextView name = (TextView) ViewItem
				.findViewById(R.id.adapter_zapravka_name);
		TextView fuel = (TextView) ViewItem.findViewById(R.id.adapter_fuel_name);
		TextView price_lit = (TextView) ViewItem.findViewById(R.id.adapter_price_litr);
		TextView price = (TextView) ViewItem.findViewById(R.id.adapter_price);
		TextView time = (TextView) ViewItem.findViewById(R.id.adapter_fuel_time);

		// Positions map straight to cursor rows. Past the end, the row keeps its layout text.
		if (c.moveToPosition(position)) {
			int idGas_Station = c.getInt(c.getColumnIndex("station"));
			double price_litr = c
					.getDouble(c.getColumnIndex("price_litr"));

			double litrov = c.getDouble(c.getColumnIndex("litr"));

			long time1 = c.getLong(c.getColumnIndex("time"));

			// The total is litres times price per litre, rounded half up to 2 decimals. For
			// example, 40 × 50.5 gives 2020.00.
			BigDecimal price_summ = new BigDecimal(litrov * price_litr).setScale(2, BigDecimal.ROUND_HALF_UP);
			
			String station_name = context.getResources().getString(R.string.ne_zadano);
			String fuel_name = "-- ";
			// This code takes the stored time as the negated epoch milliseconds, so it flips the
			// sign back before formatting.
			String date = new SimpleDateFormat("dd.MM.yy").format(new Date(
						-time1));

			// The gas_station row gives the ids for name and fuel, and two further queries turn
			// those ids into text.
			if(idGas_Station > 0) {
				Cursor cGas_Station = db.query("gas_station", null,
						"id = " + idGas_Station, null, null,
						null, null);
	
				cGas_Station.moveToFirst();
				int idName = cGas_Station.getInt(cGas_Station.getColumnIndex("name"));
				int idFuel = cGas_Station.getInt(cGas_Station.getColumnIndex("fuel"));
	
				Cursor cStation = db.query("station", null,
						"id = '" + idName + "'", null, null, null, null);
	
				Cursor cFuel = db.query("fuel", null, "id"
						+ " = '" + idFuel + "'", null, null, null, null);
	
				cStation.moveToFirst();
				cFuel.moveToFirst();
	
				station_name = cStation.getString(cStation
						.getColumnIndex("name"));
				fuel_name = cFuel.getString(cFuel.getColumnIndex("fuel"));
	
				// All three lookup cursors are closed once the text is read, inside this branch,
				// so a skipped lookup opens none.
				cGas_Station.close();
				cStation.close();
				cFuel.close();
			}

			name.setText(station_name);
			fuel.setText(fuel_name + " ");
			price_lit.setText(price_litr + "");
			// BigDecimal's text keeps the two decimals, so 2020 shows "2020.00".
			price.setText(price_summ + "");
			time.setText(date);
		}

		return ViewItem;
	}
}
