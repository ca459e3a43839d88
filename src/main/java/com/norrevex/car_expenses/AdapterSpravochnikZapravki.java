/*
 * Builds each list row from the gas_station table, whose name and fuel columns hold ids that are
 * turned into text through the station and fuel tables. On each getView it reopens the gas_station
 * cursor and counts rows until the index equals position. It fills the row and then jumps to the
 * last row to stop the loop. The row count comes from the values array given to ArrayAdapter, and
 * odd positions get the color_table_item background.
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

public class AdapterSpravochnikZapravki extends ArrayAdapter<String>{
	private final Context context;
	private final String[] values;
	boolean color;
	Users_Setting user;

	public AdapterSpravochnikZapravki(Context context, String[] values,
			Users_Setting user) {
		super(context, R.layout.adapter_simple_spravochnik_zapravka_item,
				values);

		this.context = context;
		this.values = values;

		color = false;
		this.user = user;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SQLiteDatabase db = user.dbHelper.getWritableDatabase();
		// With no ordering clause, position maps to the n-th row in the order SQLite returns them.
		Cursor c = db.query("gas_station", null,
				null, null, null, null, null);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create a new simply view item for the ListView
		View ViewItem = inflater
				.inflate(R.layout.adapter_simple_spravochnik_zapravka_item, parent,
						false);

		// For refactor background color in ListView
		color = position % 2 == 1;
		if (color) {
			// если нечётный
			ViewItem.setBackgroundColor(context.getResources().getColor(
					R.color.color_table_item));
		}

		TextView name = (TextView) ViewItem.findViewById(R.id.spravochnik_name);
		TextView fuel = (TextView) ViewItem.findViewById(R.id.spravochnik_fuel);
		TextView price = (TextView) ViewItem.findViewById(R.id.spravochnik_price);

		if (c.moveToFirst()) {
			int i = 0;
			do {
				if (i == position) {
					// name and fuel are read as ints because they are ids. For example, name 3 and
					// fuel 1 look up station id 3 and fuel id 1.
					int idName = c.getInt(c
							.getColumnIndex("name"));
					int idFuel = c.getInt(c
							.getColumnIndex("fuel"));


					Cursor cStation = db.query("station", null,
							"id = '" + idName + "'", null, null,
							null, null);

					Cursor cFuel = db.query("fuel", null,
							"id = '" + idFuel + "'", null, null,
							null, null);

					// Only the first matching row of each lookup is read.
					cStation.moveToFirst();
					cFuel.moveToFirst();

					String name1 = cStation.getString(cStation
							.getColumnIndex("name"));
					String fuel1 = cFuel.getString(cFuel
							.getColumnIndex("fuel"));
					// The two lookup cursors are closed as soon as their text is read, before the
					// price is taken from the outer cursor.
					cStation.close();
					cFuel.close();
					double price1 = c.getDouble(c
							.getColumnIndex("price"));


					name.setText(name1);
					fuel.setText(fuel1);
					// The price is shown as Java's default double text, so 45.5 shows "45.5".
					price.setText(price1 + "");

					// Jumping to the last row makes the following moveToNext return false, ending
					// the scan after the match.
					c.moveToLast();
				}
				i++;
			} while (c.moveToNext());
		}

		c.close();

		return ViewItem;
	}
}
