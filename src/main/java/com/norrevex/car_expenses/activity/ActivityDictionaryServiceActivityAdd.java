/*
 * Edits or creates one service activity: a name with a repeat distance and a repeat period in
 * months. onCreate loads the entry named by the "id" extra and fills the period fields only when
 * both values are stored. loadServiceActivitiesNames supplies every stored name for autocomplete
 * and fills in the entry's own name. On confirm, the typed name decides between inserting,
 * updating this entry, or merging it into another entry with that name, which moves its services
 * there. Delete is refused while services still use the entry, and completed saves return the
 * entry's id and finish.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.util.List;
import java.util.Objects;

public class ActivityDictionaryServiceActivityAdd extends AppCompatActivity {
    /**
     * The entry being edited; after a merge it is replaced by the entry it was merged into.
     */
    DictionaryServiceActivity serviceActivity;
    AutoCompleteTextView acServiceActivityName;
    EditText etServiceActivityPeriodDistance, etServiceActivityPeriodTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_spravochnik_to_add);

        if (getIntent().hasExtra("id")) {
            setTitle(R.string.editing);
            Long id = getIntent().getLongExtra("id", -1);
            // An id that is no longer stored opens an empty entry, which confirm then inserts.
            serviceActivity = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getById(id);
            if (serviceActivity == null) serviceActivity = new DictionaryServiceActivity();
        } else {
            serviceActivity = new DictionaryServiceActivity();
        }

        TextView tvPeriodDistance = (TextView) findViewById(R.id.tvServiceActivityPeriodDistance);
        TextView tvPeriodTime = (TextView) findViewById(R.id.tvServiceActivityDate);
        tvPeriodDistance.setText(getString(R.string.periodicity) + ", " + DistanceUtils.getDistanceSymbol());
        tvPeriodTime.setText(getString(R.string.periodicity) + ", " + getString(R.string.mo));

        etServiceActivityPeriodDistance = (EditText) findViewById(R.id.etServiceActivityPeriodDistance);
        etServiceActivityPeriodTime = (EditText) findViewById(R.id.etServiceActivityPeriodTime);
        // The periods fill in only as a pair, so an entry with just one stored value leaves both
        // fields empty.
        if (serviceActivity != null && serviceActivity.getRepeatDistance() != null && serviceActivity.getRepeatMonth() != null) {
            etServiceActivityPeriodDistance.setText(serviceActivity.getRepeatDistance().toString());
            etServiceActivityPeriodTime.setText(serviceActivity.getRepeatMonth().toString());
        }

        acServiceActivityName = (AutoCompleteTextView) findViewById(R.id.acServiceActivityName);
        // Enter in the name field moves focus to the distance field instead of being handled by
        // the text view.
        acServiceActivityName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (v.getId() == acServiceActivityName.getId())) {
                    etServiceActivityPeriodDistance.requestFocus();
                    return true;
                }
                return false;
            }
        });
        loadServiceActivitiesNames();
    }

    public void loadServiceActivitiesNames() {
        List<String> serviceActivityNames = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getAllNames();
        // The suggestions include every stored name, this entry's own among them, so picking
        // another entry's name leads to the merge path on confirm.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, serviceActivityNames.toArray(new String[serviceActivityNames.size()]));
        acServiceActivityName.setAdapter(adapter);
        if (serviceActivity != null && serviceActivity.getName() != null) {
            acServiceActivityName.setText(serviceActivity.getName());
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_delete, menu);
        // Without a stored id there is nothing to delete, so the first menu item stays hidden.
        if (serviceActivity == null || serviceActivity.getId() == null) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm: {
                // Each period stays 0 unless UtilsConvert.toLong yields a non-null value for its
                // field, in which case the text is parsed again with Long.parseLong.
                Long serviceActivityRepeatDistance = 0L;
                Long serviceActivityRepeatMonth = 0L;
                String serviceActivityName = "" + acServiceActivityName.getText();
                if (UtilsConvert.toLong(etServiceActivityPeriodDistance, null) != null) {
                    try {
                        // A parse failure here shows the error, and break stops the save.
                        serviceActivityRepeatDistance = Long.parseLong("" + etServiceActivityPeriodDistance.getText());
                    } catch (Exception e) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.incorrect_field_value)
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                        break;
                    }
                }
                if (UtilsConvert.toLong(etServiceActivityPeriodTime, null) != null) {
                    try {
                        serviceActivityRepeatMonth = Long.parseLong("" + etServiceActivityPeriodTime.getText());
                    } catch (Exception e) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.incorrect_field_value)
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                        break;
                    }
                }

                // The name must be non-empty and neither period may be negative; 0 is allowed for
                // both.
                if (serviceActivityName.length() == 0 || serviceActivityRepeatDistance < 0 || serviceActivityRepeatMonth < 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.incorrect_field_value)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                } else {
                    // Names identify entries here: the stored entry with the typed name, if any,
                    // selects insert, update or merge.
                    DictionaryServiceActivity existServiceActivity = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getByName(serviceActivityName);
                    // New entry and name not taken: insert it and keep the generated id for the
                    // result.
                    if (existServiceActivity == null && serviceActivity.getId() == null) {
                        serviceActivity = new DictionaryServiceActivity();
                        serviceActivity.setName(serviceActivityName);
                        serviceActivity.setRepeatDistance(serviceActivityRepeatDistance);
                        serviceActivity.setRepeatMonth(serviceActivityRepeatMonth);
                        serviceActivity.setId(CarRoomDB.getInstance(this).dictionaryServiceActivityDao().insert(serviceActivity));
                        UtilsSync.dbChanged(this);
                    } else if (existServiceActivity == null || Objects.equals(existServiceActivity.getId(), serviceActivity.getId())) {
                        serviceActivity.setName(serviceActivityName);
                        serviceActivity.setRepeatDistance(serviceActivityRepeatDistance);
                        serviceActivity.setRepeatMonth(serviceActivityRepeatMonth);
                        CarRoomDB.getInstance(this).dictionaryServiceActivityDao().update(serviceActivity);
                        UtilsSync.dbChanged(this);
                    } else {
                        // Another entry already has this name: offer to merge into it
                        Long finalServiceActivityRepeatDistance = serviceActivityRepeatDistance;
                        Long finalServiceActivityRepeatMonth = serviceActivityRepeatMonth;
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.is_change_already_existing_entity)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    // A stored entry being merged moves the services returned for
                                    // its id to the existing entry, then is deleted; an unsaved
                                    // entry skips this.
                                    if (serviceActivity.getId() != null) {
                                        CarRoomDB.getInstance().serviceDao().getAllByServiceActivityId(serviceActivity.getId()).stream().forEach(service -> {
                                            service.setDictionaryServiceActivityId(existServiceActivity.getId());
                                            CarRoomDB.getInstance().serviceDao().update(service);
                                        });
                                        CarRoomDB.getInstance().dictionaryServiceActivityDao().delete(serviceActivity);
                                    }
                                    // The existing entry keeps its name and takes the periods
                                    // typed here. serviceActivity and existServiceActivity are the
                                    // same object from now on, so either setter changes it.
                                    serviceActivity = existServiceActivity;
                                    existServiceActivity.setRepeatDistance(finalServiceActivityRepeatDistance);
                                    serviceActivity.setRepeatMonth(finalServiceActivityRepeatMonth);
                                    CarRoomDB.getInstance(this).dictionaryServiceActivityDao().update(serviceActivity);
                                    UtilsSync.dbChanged(this);
                                    Intent h = new Intent();
                                    h.putExtra("id", serviceActivity.getId());
                                    setResult(RESULT_OK, h);
                                    finish();
                                })
                                .setCancelable(true)
                                .create().show();
                        // break leaves without finishing; the dialog's OK handler finishes, while
                        // cancel leaves the screen open with nothing saved.
                        break;
                    }
                    Intent h = new Intent();
                    h.putExtra("id", serviceActivity.getId());
                    setResult(RESULT_OK, h);
                    finish();
                }
                break;
            }
            case R.id.action_delete: {
                DialogInterface.OnClickListener alertDialogOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Services linked to this activity block the delete. Otherwise it is
                        // removed and the screen finishes without setting a result.
                        List<Service> services = CarRoomDB.getInstance().serviceDao().getByActivityId(serviceActivity.getId());
                        if (services.size() > 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.entity_is_used)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create().show();
                        } else {
                            CarRoomDB.getInstance().dictionaryServiceActivityDao().delete(serviceActivity);
                            UtilsSync.dbChanged(getActivity());
                            finish();
                        }
                    }
                };
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.Vi_deisvitelno_hotite_udalit_zapis))
                        .setMessage(getString(R.string.Vnimanie_Udalyaite_tolko_nekorrektno_zapolnenie_zapisi_v_protivnom_____))
                        .setPositiveButton(android.R.string.ok, alertDialogOk)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the anonymous listeners the activity, since `this` inside them is the listener.
     */
    private Activity getActivity() {
        return this;
    }
}
