/*
 * Feeds a list view with one row per car and keeps the car list in step with a Room LiveData query
 * observed for the life of the hosting activity. Each row shows the car's name, last odometer
 * reading, fuel, service and repair totals and an average cost per distance unit, all queried when
 * the row is drawn. It highlights the car whose id matches the shared UserSettings.actualCarId.
 * Tapping a row or its radio button opens a menu to select, rename or remove the car. Selecting a
 * car, or removing the actual car, stores the new actual car id in shared preferences.
 */
package com.norrevex.car_expenses.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.Car;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import com.norrevex.car_expenses.utils.Consts;

public class AdapterCars extends ArrayAdapter<String> {
    Activity parentActivity;
    boolean color;
    RadioGroup rg;
    /**
     * Starts empty, so getCount returns 0 until the LiveData observer delivers the first list;
     * each delivery replaces the list and redraws the rows.
     */
    List<Car> cars;


    public AdapterCars(final Activity activity) {
        super(activity, R.layout.item_car);

        parentActivity = activity;
        color = false;
        rg = new RadioGroup(activity);
        cars = new ArrayList<>();
        // The cast needs the activity to implement LifecycleOwner, or a ClassCastException is
        // thrown; the observer is bound to that activity's lifecycle.
        CarRoomDB.getInstance(activity).carDao().getActualsLive().observe((LifecycleOwner) activity, (actualCars) -> {
            cars = actualCars;
            notifyDataSetChanged();
        });
    }


    @Override
    public int getCount() {
        return cars.size();
    }


    @Override
    public View getView(final int location, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) parentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // A new row is inflated on every call and convertView is not reused, so the highlight,
        // alpha and texts set below start from the layout defaults each time.
        view = inflater.inflate(R.layout.item_car, parent, false);
        RadioButton rb = (RadioButton) view.findViewById(R.id.rb_car);

        TextView tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
        TextView tv_car_fuel = (TextView) view.findViewById(R.id.tv_car_fuel);
        TextView tv_car_to = (TextView) view.findViewById(R.id.tv_car_to);
        TextView tv_car_repair = (TextView) view.findViewById(R.id.tv_car_repair);
        TextView tv_car_last_odometer_valie = (TextView) view.findViewById(R.id.tv_car_last_odometer_valie);
        TextView tv_car_average_cost_per_unit_title = (TextView) view.findViewById(R.id.tv_car_average_cost_per_unit_title);
        TextView tv_car_average_cost_per_unit = (TextView) view.findViewById(R.id.tv_car_average_cost_per_unit);
        FrameLayout ll_car_margin = (FrameLayout) view.findViewById(R.id.ll_selected_car_margin);
        LinearLayout ll_car = (LinearLayout) view.findViewById(R.id.ll_selected_car);

        final Car car = cars.get(location);

        tv_car_name.setText(car.getName());
        // The radio button and the highlight both compare against the shared
        // UserSettings.actualCarId; rows for other cars are dimmed to 60% opacity.
        rb.setChecked(car.getId().equals(UserSettings.actualCarId));

        if (car.getId().equals(UserSettings.actualCarId)) {
            ll_car.setBackgroundResource(R.color.color_delimiter_light);
            ll_car_margin.setBackgroundResource(R.drawable.gradient_primary_left_to_right);
        } else {
            ll_car.setAlpha(0.6f);
        }

        // When no actual car is stored (null or -1), the car of the row being drawn becomes the
        // actual car and is written to preferences under "actualCarId"; commit writes
        // synchronously.
        if (UserSettings.actualCarId == null || UserSettings.actualCarId == -1) {
            UserSettings.actualCarId = car.getId();

            SharedPreferences prefs = App.getSharedPref();
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong("actualCarId", car.getId());
            prefsEditor.commit();
        }

        // The refuels for this car ordered by odometer, the three price totals and the last
        // odometer value are queried for every row drawn; a null last odometer value is treated as
        // 0.
        List<Refuel> refuels = CarRoomDB.getInstance(parentActivity).refuelDao().getAllOrderByOdometer(car.getId());

        BigDecimal totalRefuelPrice = CarRoomDB.getInstance(parentActivity).refuelDao().getTotalPriceByCar(car.getId());
        BigDecimal totalServicePrice = CarRoomDB.getInstance(parentActivity).serviceDao().getTotalPriceByCar(car.getId());
        BigDecimal totalRepairPrice = CarRoomDB.getInstance(parentActivity).repairDao().getTotalPriceByCar(car.getId());

        Integer lastOdometerValue = CarRoomDB.getInstance(parentActivity).odometerDao().getLastOdometerValue(car.getId());

        lastOdometerValue = lastOdometerValue == null ? 0 : lastOdometerValue;

        // startOdometr is the odometer of the last refuel in that ordering, or 0 when there are
        // none; distanceLast below measures from it to the last odometer reading.
        Long startOdometr = refuels.size() == 0 ? 0L : refuels.get(refuels.size() - 1).getOdometer().longValue();
        startOdometr = startOdometr != null ? startOdometr : 0L;

        BigDecimal averageCostPerUnit = null;

        if (refuels.size() >= 3) {
            // distanceTotal is the odometer difference between the first and last refuel, plus one
            // average gap found by integer division. For readings 1000, 700 and 400 the span is
            // 600, the gap is 600 / 2 = 300, and the total is 900.
            long distanceTotal = refuels.get(0).getOdometer() - refuels.get(refuels.size() - 1).getOdometer();
            distanceTotal += distanceTotal / (refuels.size() - 1);
            Long distanceLast = lastOdometerValue - startOdometr;
            // the average is only shown once enough distance has been recorded
            if (distanceTotal >= 200) {
                // Fuel cost is spread over distanceTotal, while service and repair costs are
                // spread over distanceLast. With fuel 450 over 900 (0.5) and service 100 over 500
                // (0.2) and no repairs, the average becomes 0.70.
                Double refuelAvg = totalRefuelPrice == null ? 0 : totalRefuelPrice.doubleValue() / distanceTotal;
                Double serviceAvg = totalServicePrice == null ? 0 : totalServicePrice.doubleValue() / distanceLast;
                Double repairAvg = totalRepairPrice == null ? 0 : totalRepairPrice.doubleValue() / distanceLast;

                // Rounded to 2 decimals, half up. A missing total adds 0. Fewer than 3 refuels or a
                // span under 200 leaves it null, which shows "-".
                averageCostPerUnit = new BigDecimal(refuelAvg + serviceAvg + repairAvg).setScale(2, RoundingMode.HALF_UP);
            }
        }

        // Each shown value falls back to "-" when it is null or not above zero, because compareTo
        // returns 1 only for greater. Otherwise it is formatted by UtilsConvert.toStringAmount and
        // followed by the current currency or distance symbol.
        String lastOdometerValue_s = lastOdometerValue == null || lastOdometerValue == 0 ? "-" : lastOdometerValue + " " + DistanceUtils.getDistanceSymbol();
        String totalRefuelPrice_s = totalRefuelPrice == null || totalRefuelPrice.compareTo(BigDecimal.ZERO) != 1 ? "-" : UtilsConvert.toStringAmount(totalRefuelPrice) + " " + CurrencyUtils.getCurrencySymbol();
        String totalServicePrice_s = totalServicePrice == null || totalServicePrice.compareTo(BigDecimal.ZERO) != 1 ? "-" : UtilsConvert.toStringAmount(totalServicePrice) + " " + CurrencyUtils.getCurrencySymbol();
        String totalRepairPrice_s = totalRepairPrice == null || totalRepairPrice.compareTo(BigDecimal.ZERO) != 1 ? "-" : UtilsConvert.toStringAmount(totalRepairPrice) + " " + CurrencyUtils.getCurrencySymbol();
        String averageCostPerUnit_s = averageCostPerUnit == null || averageCostPerUnit.compareTo(BigDecimal.ZERO) != 1 ? "-" : UtilsConvert.toStringAmount(averageCostPerUnit) + " " + CurrencyUtils.getCurrencySymbol();

        tv_car_last_odometer_valie.setText(lastOdometerValue_s);
        tv_car_fuel.setText(totalRefuelPrice_s);
        tv_car_to.setText(totalServicePrice_s);
        tv_car_repair.setText(totalRepairPrice_s);
        tv_car_average_cost_per_unit.setText(averageCostPerUnit_s);
        // The title's substitution is the currency symbol, a slash and the distance symbol,
        // matching the unit of the average.
        tv_car_average_cost_per_unit_title.setText(getContext().getString(R.string.average_cost_per_unit_with_substitutions, CurrencyUtils.getCurrencySymbol() + "/" + DistanceUtils.getDistanceSymbol()));

        // One listener serves both the row and its radio button.
        View.OnClickListener carSelector = (v) -> {
            // Clicking a RadioButton checks it, so resetting it from actualCarId keeps the mark
            // unchanged until a car is chosen through the menu.
            rb.setChecked(car.getId().equals(UserSettings.actualCarId));

            // The three item positions 0, 1 and 2 are the cases handled in the switch below.
            final String[] items = {App.getContext().getResources().getString(R.string.Vibrat), App.getContext().getResources().getString(R.string.edit), App.getContext().getResources().getString(R.string.remove)};
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
            builder.setItems(items, (dialogInterface, item) -> {
                switch (item) {
                    case 0:
                        // Preferences and the shared UserSettings field are both updated, so the
                        // choice persists and the rows redrawn by notifyDataSetChanged highlight
                        // the new car.
                        SharedPreferences prefs = App.getSharedPref();
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putLong("actualCarId", car.getId());
                        prefsEditor.commit();
                        UserSettings.actualCarId = car.getId();
                        notifyDataSetChanged();
                        // ACTIVITY_RESULT_RELOAD_APP is set on every change path: select, rename and
                        // remove. Back leads from the settings window to the main window.
                        parentActivity.setResult(Consts.ACTIVITY_RESULT_RELOAD_APP);
                        parentActivity.onBackPressed();
                        break;
                    case 1:
                        // For renaming, an empty entry shows an error dialog and leaves the car
                        // unchanged; otherwise the new name is written through the car DAO and
                        // reported via UtilsSync.dbChanged.
                        AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                        alert.setTitle(parentActivity.getString(R.string.editing));
                        View editView = inflater.inflate(R.layout.edit_car, null);

                        final EditText input = (EditText) editView.findViewById(R.id.et_car_name);
                        input.setText(car.getName());
                        input.setHint(parentActivity.getString(R.string.Car_name));
                        alert.setView(editView);

                        alert.setPositiveButton(parentActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String name = input.getText().toString();
                                if (name != null && name.length() != 0) {
                                    car.setName(name);
                                    CarRoomDB.getInstance(parentActivity).carDao().update(car);
                                    UtilsSync.dbChanged(parentActivity);
                                    parentActivity.setResult(Consts.ACTIVITY_RESULT_RELOAD_APP);
                                } else {
                                    new AlertDialog.Builder(parentActivity).setTitle(R.string.error).setMessage(R.string.incorrect_field_value).setPositiveButton(android.R.string.ok, null).create().show();
                                }
                            }
                        });

                        alert.setNegativeButton(parentActivity.getString(android.R.string.cancel), null);

                        alert.show();
                        break;
                    case 2:
                        // Removal is offered only when more than one car is listed, so that
                        // another car remains; with a single car only a toast is shown.
                        if (cars.size() > 1) {
                            DialogInterface.OnClickListener diListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Removal only clears the car's actual flag, updates it and
                                    // drops it from the local list. If it was the actual car, the
                                    // first remaining car takes its place in preferences and in
                                    // UserSettings.
                                    car.setActual(false);
                                    CarRoomDB.getInstance(parentActivity).carDao().update(car);
                                    cars.remove(car);
                                    if (car.getId().equals(UserSettings.actualCarId)) {
                                        SharedPreferences prefs = App.getSharedPref();
                                        SharedPreferences.Editor prefsEditor = prefs.edit();
                                        prefsEditor.putLong("actualCarId", cars.get(0).getId());
                                        prefsEditor.commit();
                                        UserSettings.actualCarId = cars.get(0).getId();
                                    }
                                    parentActivity.setResult(Consts.ACTIVITY_RESULT_RELOAD_APP);
                                    UtilsSync.dbChanged(parentActivity);
                                }
                            };
                            new AlertDialog.Builder(parentActivity)
                                    .setTitle(App.getContext().getResources().getString(R.string.Vi_deisvitelno_hotite_udalit_zapis))
                                    .setMessage(App.getContext().getResources().getString(R.string.Vnimanie_Udalyaite_tolko_nekorrektno_zapolnenie_zapisi_v_protivnom_____))
                                    .setPositiveButton(android.R.string.ok, diListener)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create()
                                    .show();
                        } else
                            Toast.makeText(parentActivity, App.getContext().getResources().getString(R.string.Vi_ne_mojete_ed_mashinu), Toast.LENGTH_LONG).show();
                        break;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        };

        view.setOnClickListener(carSelector);
        rb.setOnClickListener(carSelector);

        return view;
    }
}
