/*
 * Edits one stored price for a fuel type at a fuel station, or creates one. onCreate loads the
 * entry named by the "id" extra, then fills the price field, the fuel type spinner (loadFuelTypes)
 * and the station autocomplete (loadStations) from it, so the entry must be loaded before either
 * loader runs. On confirm, the typed station name and the selected type name are looked up, and a
 * station that is not stored is inserted. The station and type pair then decides whether the price
 * is inserted, updated in place, or merged into another entry that already holds that pair. Each
 * completed save returns the entry's id as RESULT_OK and finishes the screen.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;
import com.norrevex.car_expenses.db.entity.DictionaryFuelType;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.utils.UtilsSync;
import com.norrevex.car_expenses.utils.VolumeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ActivityDictFuelPricesByStationsAdd extends AppCompatActivity {
    /**
     * The entry being edited. During confirm it is replaced by the inserted or merged-into entry,
     * so its id is the one the result returns.
     */
    FuelPricesByStation fuelPricesByStation;
    UserSettings User;
    TextView tvPricePerVolume;
    Spinner sFuelType;
    AutoCompleteTextView acStationName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_spravochnik_zapravok_add);

        // An "id" extra loads that entry for editing. Otherwise, or when that id is no longer
        // stored, a fresh entity with a null id is used, and that null id later selects insert
        // over update and hides the first menu item.
        if (getIntent().hasExtra("id")) {
            setTitle(R.string.editing);
            // The -1 default applies only if the extra is not a long, since hasExtra has already
            // confirmed that it is present.
            Long id = getIntent().getLongExtra("id", -1);
            fuelPricesByStation = CarRoomDB.getInstance(this).fuelPricesByStationDao().getById(id);
            if (fuelPricesByStation == null) fuelPricesByStation = new FuelPricesByStation();
        } else {
            fuelPricesByStation = new FuelPricesByStation();
        }

        TextView tvEnterPricePerVolume = (TextView) findViewById(R.id.tvEnterPricePerVolume);
        tvEnterPricePerVolume.setText(getString(R.string.enter_price_per_volume, VolumeUtils.getVolumeName().toLowerCase()));

        tvPricePerVolume = (TextView) findViewById(R.id.tvPricePerVolume);
        tvPricePerVolume.setHint(getString(R.string.cena_za_litr, VolumeUtils.getVolumeName().toLowerCase()));
        if (fuelPricesByStation.getPrice() != null) {
            // The price is shown rounded half up to two places, so a stored 1.005 appears as 1.01;
            // confirm then saves whatever text the field holds.
            tvPricePerVolume.setText(fuelPricesByStation.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
        }

        sFuelType = (Spinner) findViewById(R.id.sFuelType);
        loadFuelTypes();

        acStationName = (AutoCompleteTextView) findViewById(R.id.acStationName);
        // Enter on the station field only closes the soft keyboard, and returning true stops the
        // view from handling the key any further.
        acStationName.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (v.getId() == acStationName.getId())) {
                App.getInputMethodManager().hideSoftInputFromWindow(acStationName.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        loadStations();
    }

    public void loadStations() {
        // Every stored station name feeds the suggestions, and the station whose id matches the
        // entry's station id fills the field. A typed name that is not in the list is still
        // accepted and becomes a new station on confirm.
        List<DictionaryFuelStation> stations = CarRoomDB.getInstance(this).dictionaryFuelStationDao().getAll();
        String[] stationNames = new String[stations.size()];
        String currentStationName = null;
        for (int i = 0; i < stations.size(); i++) {
            if (Objects.equals(stations.get(i).getId(), fuelPricesByStation.getDictionaryFuelStationId())) {
                currentStationName = stations.get(i).getName();
            }
            stationNames[i] = stations.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stationNames);
        acStationName.setAdapter(adapter);
        if (currentStationName != null) acStationName.setText(currentStationName);
    }

    public void loadFuelTypes() {
        // Spinner rows follow the getAllOrderBySort order, and currentFuelType records the row
        // index of the entry's fuel type, not its id.
        List<DictionaryFuelType> fuelTypes = CarRoomDB.getInstance(this).dictionaryFuelTypeDao().getAllOrderBySort();
        String[] fuelTypeNames = new String[fuelTypes.size()];
        Integer currentFuelType = null;
        for (int i = 0; i < fuelTypes.size(); i++) {
            if (Objects.equals(fuelTypes.get(i).getId(), fuelPricesByStation.getDictionaryFuelTypeId())) {
                currentFuelType = i;
            }
            fuelTypeNames[i] = fuelTypes.get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, fuelTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sFuelType.setAdapter(adapter);
        // With no match, as for a new entry, the preselected row depends only on how many types
        // there are: row 1 when there are fewer than ten, row 3 otherwise.
        if (currentFuelType != null) {
            sFuelType.setSelection(currentFuelType);
        } else if (fuelTypes.size() < 10) {
            sFuelType.setSelection(1);
        } else {
            sFuelType.setSelection(3);
        }
        sFuelType.setPrompt(getString(R.string.choose_fuel_type));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_delete, menu);
        // An entry without an id has nothing stored to delete, and the delete handler reads that
        // id.
        if (fuelPricesByStation.getId() == null) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm: {
                BigDecimal price;
                try {
                    // Prefixing "" turns the CharSequence into a String. BigDecimal throws
                    // NumberFormatException for an empty field or a comma such as "1,5", which
                    // lands here, and break skips all saving.
                    price = new BigDecimal("" + tvPricePerVolume.getText());
                } catch (Exception e) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.incorrect_field_value)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                    break;
                }
                String fuelStationName = "" + acStationName.getText();
                // Only the display name leaves the spinner; it is mapped back to a
                // DictionaryFuelType with getByName below.
                String fuelTypeName = sFuelType.getSelectedItem().toString();
                // Zero is accepted but a negative price is not: "-1.5" parses, compares below ZERO
                // and shows the error without saving.
                if (fuelStationName.length() == 0 || price.compareTo(BigDecimal.ZERO) < 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.incorrect_field_value)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                } else {

                    DictionaryFuelType fuelType = CarRoomDB.getInstance(this).dictionaryFuelTypeDao().getByName(fuelTypeName);
                    DictionaryFuelStation fuelStation = CarRoomDB.getInstance(this).dictionaryFuelStationDao().getByName(fuelStationName);
                    // A station name that is not yet stored is inserted first, so that its
                    // generated id can key the price entry.
                    if (fuelStation == null) {
                        fuelStation = DictionaryFuelStation.builder()
                                .name(fuelStationName)
                                .build();
                        fuelStation.setId(CarRoomDB.getInstance(this).dictionaryFuelStationDao().insert(fuelStation));
                        UtilsSync.dbChanged(this);
                    }
                    // Finds any stored price with the same station and fuel type. Whether it
                    // exists, and whether its id equals the edited entry's id, selects one of the
                    // three paths below.
                    FuelPricesByStation existFuelPricesByStation = CarRoomDB.getInstance(this).fuelPricesByStationDao().getByStationIdAndFuelTypeId(fuelStation.getId(), fuelType.getId());
                    // New entry and pair not taken: build a fresh entry and keep the id returned
                    // by insert so the result carries it.
                    if (existFuelPricesByStation == null && fuelPricesByStation.getId() == null) {
                        fuelPricesByStation = FuelPricesByStation.builder()
                                .dictionaryFuelStationId(fuelStation.getId())
                                .dictionaryFuelTypeId(fuelType.getId())
                                .price(price)
                                .edited(new Date())
                                .build();
                        fuelPricesByStation.setId(CarRoomDB.getInstance(this).fuelPricesByStationDao().insert(fuelPricesByStation));
                        UtilsSync.dbChanged(this);
                    } else if (existFuelPricesByStation == null || Objects.equals(existFuelPricesByStation.getId(), fuelPricesByStation.getId())) {
                        fuelPricesByStation.setDictionaryFuelStationId(fuelStation.getId());
                        fuelPricesByStation.setDictionaryFuelTypeId(fuelType.getId());
                        fuelPricesByStation.setEdited(new Date());
                        fuelPricesByStation.setPrice(price);
                        CarRoomDB.getInstance(this).fuelPricesByStationDao().update(fuelPricesByStation);
                        UtilsSync.dbChanged(this);
                    } else {
                        // Another entry already has this station and fuel type: offer to merge into it
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.is_change_already_existing_entity)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    // A stored entry being merged hands the refuels returned for
                                    // its id to the existing entry, then is deleted. A new,
                                    // unsaved entry skips this and only updates the existing
                                    // price.
                                    if (fuelPricesByStation.getId() != null) {
                                        CarRoomDB.getInstance().refuelDao().getAllByFuelPricesByStationId(fuelPricesByStation.getId()).stream().forEach(refuel -> {
                                            refuel.setFuelPricesByStationId(existFuelPricesByStation.getId());
                                            CarRoomDB.getInstance().refuelDao().update(refuel);
                                        });
                                        CarRoomDB.getInstance().fuelPricesByStationDao().delete(fuelPricesByStation);
                                    }
                                    // From here the existing entry is the one updated and
                                    // returned. Its station and type already match, so only the
                                    // edit date and price change.
                                    fuelPricesByStation = existFuelPricesByStation;
                                    existFuelPricesByStation.setEdited(new Date());
                                    fuelPricesByStation.setPrice(price);
                                    CarRoomDB.getInstance(this).fuelPricesByStationDao().update(fuelPricesByStation);
                                    UtilsSync.dbChanged(this);
                                    Intent h = new Intent();
                                    h.putExtra("id", fuelPricesByStation.getId());
                                    setResult(RESULT_OK, h);
                                    finish();
                                })
                                .setCancelable(true)
                                .create().show();
                        // The dialog answers later, so break leaves without finishing. finish runs
                        // inside the OK handler, and cancel keeps the screen open with nothing
                        // saved.
                        break;
                    }
                    // The insert and update paths reach this point and return the saved entry's
                    // id.
                    Intent h = new Intent();
                    h.putExtra("id", fuelPricesByStation.getId());
                    setResult(RESULT_OK, h);
                    finish();
                }
                break;
            }
            case R.id.action_delete: {
                DialogInterface.OnClickListener alertDialogOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refuels that still use this entry block the delete.
                        List<Refuel> refuels = CarRoomDB.getInstance().refuelDao().getAllByFuelPricesByStationId(fuelPricesByStation.getId());
                        if (refuels.size() > 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.entity_is_used)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create().show();
                        } else {
                            CarRoomDB.getInstance().fuelPricesByStationDao().delete(fuelPricesByStation);
                            UtilsSync.dbChanged(getActivity());
                            // No result is set here, so the caller receives the default canceled
                            // result.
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
     * Inside the anonymous listeners `this` is the listener, so they reach the activity through
     * this method.
     */
    private Activity getActivity() {
        return this;
    }
}
