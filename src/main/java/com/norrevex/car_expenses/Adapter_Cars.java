/*
 * Lists the cars whose actual flag is 1, one row per cursor row. Each row has a radio button
 * marking the car stored in User.selected_car, plus totals for that car: the highest odometer
 * across to_rabota, repair and zapravka, and cost sums for fuel, to_rabota and repair. A tap
 * selects the car, saves its id under selected_car in User.sPref, and calls User.onClick and
 * User.showTask. A long press offers select, rename or hide. Rename and hide write to the car
 * table, call UtilsSync.dbChanged, then rerun init and notifyDataSetChanged so the shared cursor
 * and the list pick up the change.
 */
package com.norrevex.car_expenses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.car_expenses.utils.UtilsSync;

import java.math.BigDecimal;

public class Adapter_Cars extends ArrayAdapter<String> {

	private final Context context;
	private final String[] values;
	boolean color;
	Users_Setting User;
	SQLiteDatabase db;
	Cursor c;
	RadioGroup rg;

	public Adapter_Cars(Context context, String[] values, Users_Setting User) {
		// No values are passed to ArrayAdapter, so getCount is overridden to read the car cursor
		// instead.
		super(context, R.layout.item_car);

		this.context = context;
		this.values = values;

		color = false;
		this.User = User;

		// db and the cursor opened by init are shared by every row and by the dialog callbacks
		// created in getView.
		db = User.dbHelper.getWritableDatabase();
		rg = new RadioGroup(context);
		init();
	}

	void init() {
		// The cursor is kept for the adapter's lifetime. After a rename or delete it must be
		// re-run through init(), or getCount and getView keep showing the old rows; the old
		// cursor is closed then.
		if (c != null) c.close();
		// Only rows with actual=1 are listed. Delete sets actual to 0 instead of removing the row,
		// so rows for that car in other tables are left as they are.
		c = db.rawQuery("Select id_car, name from car where actual=1", null);

	}

	// For Select items in Cars
	@Override
	public int getCount() {
		// The count follows the actual=1 cursor from init, not the values array.
		return c.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create a new simply view item for the ListView
		View ViewItem = inflater.inflate(R.layout.item_car, parent, false);

		RadioButton rb = (RadioButton) ViewItem.findViewById(R.id.rb_car);

		TextView tfname = (TextView) ViewItem.findViewById(R.id.tv_car_name);
		TextView tffuel = (TextView) ViewItem.findViewById(R.id.tv_car_fuel);
		TextView tfto = (TextView) ViewItem.findViewById(R.id.tv_car_to);
		TextView tfrepair = (TextView) ViewItem.findViewById(R.id.tv_car_repair);
		TextView tfodo = (TextView) ViewItem.findViewById(R.id.tv_car_probeg);

		// The list position maps directly to the cursor row. If the move fails, the inflated row
		// is returned with its layout defaults.
		if (c.moveToPosition(position)) {
			String name = c.getString(c
					.getColumnIndex("name"));
			tfname.setText(name);

			final Integer id_car = c.getInt(c.getColumnIndex("id_car"));

			// equals compares the id values, so the radio button is checked only on the saved
			// car's row.
			if (id_car.equals(User.selected_car))
				rb.setChecked(true);
			else
				rb.setChecked(false);

			// if first init - set selected car in first row
			if (User.selected_car == -1) {
				// With no saved choice (-1), the first row rendered takes the selection and saves
				// it. For example, after the selected car is hidden, the next row drawn becomes
				// the selected car.
				User.selected_car = id_car;
				rb.setChecked(true);
				SharedPreferences.Editor ed = User.sPref.edit();
				ed.putInt("selected_car", id_car);
				ed.commit();
			}

			// ***************Information - (rasxod and more)
			BigDecimal bdOdo = BigDecimal.ZERO;
			BigDecimal bdFuel = BigDecimal.ZERO;
			BigDecimal bdTo = BigDecimal.ZERO;
			BigDecimal bdRepair = BigDecimal.ZERO;

			// Get Max odometr
			Cursor cOdo = db.rawQuery("select max(odometr) value, id_car odometr FROM "
					+ "(select max(odometr) odometr, id_car "
					+ "from to_rabota where id_car = ? "
					+ "union "
					+ "select max(odometr) odometr, id_car "
					+ "from repair where id_car = ? "
					+ "union "
					+ "select max(odometr) odometr, id_car "
					+ "from zapravka where id_car = ?"
					+ ") "
					+ "where id_car = ?;",
					new String[] { id_car.toString(), id_car.toString(), id_car.toString(), id_car.toString() });

			// setScale(0, ROUND_HALF_UP) rounds to whole units, so 15234.5 becomes 15235.
			if (cOdo.moveToFirst()) bdOdo = new BigDecimal(cOdo.getDouble(cOdo
					.getColumnIndex("value"))).setScale(0, BigDecimal.ROUND_HALF_UP);
			cOdo.close();

			// Fuel cost is price_litr times litr, summed over all fill-ups. For example, 40 at
			// 50.5 plus 30 at 52 gives 2020 + 1560 = 3580.
			Cursor cFuel = db.rawQuery(
					"select sum(price_litr*litr) value from "
							+ "zapravka where id_car = ?;",
					new String[] { id_car.toString() });
			if (cFuel.moveToFirst()) bdFuel = new BigDecimal(cFuel.getDouble(cFuel
					.getColumnIndex("value"))).setScale(0, BigDecimal.ROUND_HALF_UP);
			cFuel.close();

			// Each to_rabota row adds its cost_detail and cost_work before the sum. The repair
			// query below uses the same formula on repair.
			Cursor cTo = db
					.rawQuery(
							"select sum(cost_detail+cost_work) value from "
									+ "to_rabota where id_car = ?;",
							new String[] { id_car.toString() });
			if (cTo.moveToFirst()) bdTo = new BigDecimal(cTo.getDouble(cTo
					.getColumnIndex("value"))).setScale(0, BigDecimal.ROUND_HALF_UP);
			cTo.close();

			Cursor cRepair = db
					.rawQuery(
							"select sum(cost_detail+cost_work) value from "
									+ "repair where id_car = ?;",
							new String[] { id_car.toString() });
			if (cRepair.moveToFirst()) bdRepair = new BigDecimal(cRepair
					.getDouble(cRepair.getColumnIndex("value")))
					.setScale(0, BigDecimal.ROUND_HALF_UP);
			cRepair.close();

			// compareTo(ZERO) != 1 holds for zero or negative totals, which display "-". Otherwise
			// the rounded value gets a unit suffix, so 3580 shows "3580 " followed by
			// selected_valuta_obozn.
			String sbdOdo = (bdOdo.compareTo(BigDecimal.ZERO) != 1) ? "-" : bdOdo
					.toString() + " " + User.selected_rasstoyanie_obozn;
			String sbdFuel = (bdFuel.compareTo(BigDecimal.ZERO) != 1) ? "-" : bdFuel
					.toString() + " " + User.selected_valuta_obozn;
			String sbdTo = (bdTo.compareTo(BigDecimal.ZERO) != 1) ? "-" : bdTo
					.toString() + " " + User.selected_valuta_obozn;
			String sbdRepair = (bdRepair.compareTo(BigDecimal.ZERO) != 1) ? "-"
					: bdRepair.toString() + " " + User.selected_valuta_obozn;

			tffuel.setText(sbdFuel);
			tfodo.setText(sbdOdo);
			tfrepair.setText(sbdRepair);
			tfto.setText(sbdTo);

			// Click select item in Adapter
			View.OnClickListener onClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is written to preferences and to User before User.onClick and
					// User.showTask run, so both hold the new car when those callbacks are
					// invoked.
					SharedPreferences.Editor ed = User.sPref.edit();
					ed.putInt("selected_car", id_car);
					ed.commit();
					User.selected_car = id_car;
					User.onClick.onClick(parent);
					User.showTask();
				}
			};

			ViewItem.setOnClickListener(onClick);
			// The radio button gets the same listener, so a tap on it also saves the selection.
			rb.setOnClickListener(onClick);

			ViewItem.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							User.context);
					// Indices 0, 1 and 2 of this array are handled by cases 0, 1 and 2 of the
					// switch below.
					String[] data = {User.res.getString(R.string.Vibrat), User.res.getString(R.string.Redaktirovat), User.res.getString(R.string.Udalit)};
					builder.setItems(data, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							// Select car in List
							case 0:
								// This is the same as a tap, except that User.showTask is not
								// called.
								SharedPreferences.Editor ed = User.sPref.edit();
								ed.putInt("selected_car", id_car);
								ed.commit();
								User.selected_car = id_car;
								User.onClick.onClick(parent);
								break;

							// Edit current car
							case 1:
								AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());

								alert.setTitle(User.context.getString(R.string.Redaktirovanie));

								// Create Alert Dialog and Set EditText
								View vInput = inflater.inflate(R.layout.edit_car, null);
								final EditText input = (EditText) vInput.findViewById(R.id.et_car_name);
								// The field is prefilled with the name read when this row was
								// bound.
								input.setText(name);
								input.setHint(User.context.getString(R.string.Car_name));
								
								alert.setView(vInput);

								alert.setPositiveButton(User.context.getString(android.R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												String newName = input.getText().toString();

												// Проверка, что имя не пустое
												if (newName != null && newName.length() != 0) {
													// The name is bound as a parameter, so quotes in it
													// are stored as typed. After the update, init
													// reopens the cursor and notifyDataSetChanged
													// redraws with the new name.
													db.execSQL("update car set name = ? where id_car = ?;",
															new Object[] { newName, id_car });
													
													UtilsSync.dbChanged(User.context);
													
													init();
													notifyDataSetChanged();
												} else
													new AlertDialog.Builder(User.context)
															.setTitle(R.string.error)
															.setMessage(
																	R.string.neverno_zapolneni_polia)
															.setPositiveButton(
																	android.R.string.ok, null)
															.create().show();
											}
										});

								alert.setNegativeButton(User.context.getString(android.R.string.cancel), null);
								alert.show();

								break;

							// Удаление
							case 2:
								// This local cursor shadows the field c, which is left alone until
								// init runs. It counts actual cars, and with only one left the
								// hide is refused with a toast.
								Cursor c = db.query("car", null,
										"actual = 1", null, null, null, null);
								
								if(c.getCount() > 1) {
								
									DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The row is hidden by setting actual to 0, so the
											// list query in init no longer returns it.
											db.execSQL("update car set actual = 0 where id_car = "
													+ String.valueOf(id_car)+ ";");
											UtilsSync.dbChanged(User.context);
											
											// If the hidden car was the selected one, selected_car
											// goes back to -1, so the next getView selects the
											// first remaining row.
											if(id_car.equals(User.selected_car)) {
												SharedPreferences.Editor ed = User.sPref.edit();
												ed.putInt("selected_car", -1);
												ed.commit();
												User.selected_car = -1;
											}
											init();
											notifyDataSetChanged();
										}
									};
			
									new AlertDialog.Builder(User.context)
											.setTitle(User.res.getString(R.string.Vi_deisvitelno_hotite_udalit_zapis))
											.setMessage(User.res.getString(R.string.Vnimanie_Udalyaite_tolko_nekorrektno_zapolnenie_zapisi_v_protivnom_____))
											.setPositiveButton(android.R.string.ok, onClick)
											.setNegativeButton(android.R.string.cancel, null)
											.create().show();
								}
								else
									Toast.makeText(User.context, User.res.getString(R.string.Vi_ne_mojete_ed_mashinu), Toast.LENGTH_LONG).show();
								
								// Closed right after the dialog or toast is shown; the confirm
								// callback does not read this cursor.
								c.close();
								break;

							default:
								break;
							}

						}
					});
					builder.create().show();
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}

		return ViewItem;
	}

}
