/*
 * Shows the repair records of User.selected_car newest first, from a cursor opened once in the
 * constructor and ordered by time, then odometr. getView reads the cursor from the end, so
 * position 0 is the last row in that order. Each row shows name, odometr, cost_detail plus
 * cost_work, and the date as dd.MM.yy. A marker is added when other is 1, and the row count comes
 * from the values array given to ArrayAdapter.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class Adapter_Story_Repail_Simple extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	Users_Setting User;
	SQLiteDatabase db;
	Cursor c;

	// Инициализация данных
	public Adapter_Story_Repail_Simple(Context context, String[] values,
			Users_Setting User) {
		super(context, R.layout.adapter_story_repair_simple, values);

		this.context = context;
		this.values = values;

		db = User.dbHelper.getWritableDatabase();
		this.User = User;

		// The cursor is fixed at construction, so it reflects the car selected at that moment.
		// Rows added later appear only in a new adapter.
		c = db.query("repair", null, "id_car = ?",
				new String[] { User.selected_car.toString() }, null, null,
				"time, odometr");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create a new simply view item for the ListView
		View ViewItem = inflater.inflate(R.layout.adapter_story_repair_simple,
				parent, false);

		// For refactor background color in ListView
		if (position % 2 == 1) {
			// если нечётный
			ViewItem.setBackgroundColor(context.getResources().getColor(
					R.color.color_table_item));
		}

		TextView name = (TextView) ViewItem.findViewById(R.id.adapter_to_detail2);
		TextView textView_other = (TextView) ViewItem.findViewById(R.id.adapter_to_other);
		TextView odometr = (TextView) ViewItem
				.findViewById(R.id.adapter_to_odometr2);
		TextView time = (TextView) ViewItem.findViewById(R.id.adapter_to_time2);
		TextView price_detail = (TextView) ViewItem
				.findViewById(R.id.adapter_to_price_detail2);

		// Reverse indexing: with 5 rows, position 0 reads row 4 and position 4 reads row 0. If
		// values is longer than the cursor, the index goes negative, moveToPosition fails, and the
		// row keeps its layout text.
		if (c.moveToPosition(c.getCount() - position - 1)) {
			String name1 = c.getString(c.getColumnIndex("name"));
			double price_detail1 = c.getDouble(c
					.getColumnIndex("cost_detail"));
			double price_work1 = c.getDouble(c.getColumnIndex("cost_work"));
			int odometr1 = c.getInt(c.getColumnIndex("odometr"));
			int other = c.getInt(c.getColumnIndex("other"));

			long time1 = c.getLong(c.getColumnIndex("time"));
			// time is used directly as epoch milliseconds here.
			String date = new SimpleDateFormat("dd.MM.yy").format(new Date(
					time1));

			if (other == 1) {
				// The marker view takes odometr's layout params so it is laid out like the
				// odometer field.
				textView_other.setLayoutParams(odometr.getLayoutParams());
				textView_other.setText("(" + context.getResources().getString(R.string.prochee) + ")");
			}

			name.setText(name1);

			// A negative odometr shows "--", while 0 still shows "0".
			if (odometr1 >= 0) {
				odometr.setText(odometr1 + "");
			} else
				odometr.setText("--");

			// Detail and work costs are added as doubles, so 1200.0 + 800.0 shows "2000.0".
			price_detail.setText((price_detail1 + price_work1) + "");
			time.setText(date);
		}

		return ViewItem;
	}
}
