/*
 * Shows one list row per position by running a query on to_rabota_spravochnik, ordered by period,
 * on every getView call. It then walks the cursor to the row whose index equals the position. The
 * row count comes from the values array given to ArrayAdapter. Odd rows get the color_table_item
 * background, and a period of zero or less shows the ne_zadano string.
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

public class AdapterSpravochnikTO extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	boolean color;
	Users_Setting user;

	public AdapterSpravochnikTO(Context context, String[] values,
			Users_Setting user) {
		// ArrayAdapter's getCount returns values.length, which sets how many positions getView is
		// asked for.
		super(context, R.layout.adapter_simple_spravochnik_zapravka_item,
				values);

		this.context = context;
		this.values = values;

		color = false;
		this.user = user;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cursor is opened for each row. Ordering by period makes position n show the n-th
		// row in that order; for example, position 0 is the smallest period.
		SQLiteDatabase db = user.dbHelper.getWritableDatabase();
		Cursor c = db.query("to_rabota_spravochnik", null,
				null, null, null, null, "period");

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create a new simply view item for the ListView
		View ViewItem = inflater
				.inflate(R.layout.adapter_simple_spravochnik_to_item, parent,
						false);

		// For refactor background color in ListView
		color = position % 2 == 1;
		if (color) {
			// если нечётный
			ViewItem.setBackgroundColor(context.getResources().getColor(
					R.color.color_table_item));
		}

		TextView name = (TextView) ViewItem.findViewById(R.id.spravochnik_to_name);
		TextView period = (TextView) ViewItem.findViewById(R.id.spravochnik_to_perion);
		TextView period_time = (TextView) ViewItem.findViewById(R.id.spravochnik_to_perion_time);
		// Rows are counted with i from the first row. When i equals position, the row is bound and
		// moveToLast makes the next moveToNext return false, which ends the loop. If position is
		// past the last row, nothing matches and the TextViews keep their layout text.
		if (c.moveToFirst()) {
			int i = 0;
			do {
				if (i == position) {
					String name1 = c.getString(c
							.getColumnIndex("name"));
					int period1 = c.getInt(c
							.getColumnIndex("period"));

					int period_time1 = c.getInt(c
							.getColumnIndex("period_time"));

					name.setText(name1);

					// Zero or negative counts as unset: 0 shows ne_zadano, while 15000 shows
					// "15000".
					if (period1 > 0) {
						period.setText(period1 + "");
					} else {
						period.setText(context.getResources().getString(R.string.ne_zadano));
					}

					if (period_time1 > 0) {
						period_time.setText(period_time1 + "");
					} else {
						period_time.setText(context.getResources().getString(R.string.ne_zadano));
					}

					c.moveToLast();
				}
				i++;
			} while (c.moveToNext());
		}

		// The cursor is closed before returning, so no cursor outlives a getView call.
		c.close();
		return ViewItem;
	}
}
