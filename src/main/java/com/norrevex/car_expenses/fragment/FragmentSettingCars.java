/*
 * Lists the cars and lets the user add one. The add button opens a dialog with a name field.
 * Pressing OK with a non-empty name inserts a new actual Car through CarRoomDB, reports the change
 * to UtilsSync, and sets the host activity's result to ACTIVITY_RESULT_RELOAD_APP. Below the
 * button, a ListView backed by AdapterCars allows at most one checked row.
 */
package com.norrevex.car_expenses.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.adapter.AdapterCars;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.Car;
import com.norrevex.car_expenses.utils.UtilsSync;
import com.norrevex.car_expenses.utils.Consts;

public class FragmentSettingCars extends Fragment {

    ListView lvCars;
    TextView btnAddCar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_car, null);

        btnAddCar = view.findViewById(R.id.Btn_add_car);
        btnAddCar.setOnClickListener(v -> {
            Context context = v.getContext();
            // A new dialog and a new name field are built on every click, so no earlier input
            // carries over.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(getString(R.string.New_car));

            View viewDialog = inflater.inflate(R.layout.edit_car, null);
            final EditText etCarName = viewDialog.findViewById(R.id.et_car_name);
            etCarName.setHint(getString(R.string.Car_name));
            alert.setView(viewDialog);

            alert.setPositiveButton(getString(android.R.string.ok),
                    (dialogInterface, i) -> {
                        String newName = etCarName.getText().toString();
                        // TextUtils.isEmpty counts null and "" as empty; a name of only spaces
                        // passes the check and is saved. On an empty name, the car dialog closes
                        // as the positive button does by default, and a separate error dialog
                        // appears, so the user has to start again.
                        if (TextUtils.isEmpty(newName)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.incorrect_field_value)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create()
                                    .show();
                            return;
                        }

                        // The new car is marked actual before the insert, so it is stored with
                        // that flag set.
                        Car car = new Car();
                        car.setActual(true);
                        car.setName(newName);
                        CarRoomDB.getInstance().carDao().insert(car);
                        // Runs after the insert, then the result is set, so both steps happen only
                        // once the new row has been written.
                        UtilsSync.dbChanged(getActivity());
                        // ACTIVITY_RESULT_RELOAD_APP is set only on a successful insert. An empty name
                        // returns before this line.
                        getActivity().setResult(Consts.ACTIVITY_RESULT_RELOAD_APP);
                    });

            alert.show();
        });

        lvCars = view.findViewById(R.id.lvMyCars);
        lvCars.setAdapter(new AdapterCars(getActivity()));
        // Single-choice mode keeps at most one car row checked at a time.
        lvCars.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return view;
    }
}
