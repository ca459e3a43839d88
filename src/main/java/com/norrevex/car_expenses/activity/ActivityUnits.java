/*
 * Shows a settings screen with three spinners for currency, distance unit and volume unit. Each
 * spinner is filled from its utils class and opens on the code that is saved now. Display names
 * and codes are gathered side by side, so a spinner position picks the code at the same index.
 * Confirming writes the three chosen codes through the utils update methods, sends a local
 * "db-updated" broadcast and closes the screen; cancelling only closes it.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.VolumeUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityUnits extends AppCompatActivity {

    TextView btnEnter;
    TextView btnCancel;
    Spinner sDistance;
    Spinner sCurrencies;
    Spinner sVolume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_edinici_izmerenia);

        btnEnter = (TextView)findViewById(R.id.btn_units_ok);
        btnCancel = (TextView)findViewById(R.id.btn_units_cancel);
        sDistance = (Spinner)findViewById(R.id.spinner_edinici_izmerenia_rasstoyanie);
        sCurrencies = (Spinner)findViewById(R.id.spinner_edinici_izmerenia_valuta);
        sVolume = (Spinner)findViewById(R.id.spinner_edinici_izmerenia_v);

        // Both lists are filled in one loop over getCurrencies().values(), so index i among the
        // shown names matches index i in currencyCode, whatever order the map yields. The code
        // list is final because the click listener reads it later.
        List<String> currencies = new ArrayList<String>();
        final List<String> currencyCode = new ArrayList<String>();
        for (CurrencyUtils.Currency c : CurrencyUtils.getCurrencies().values()) {
            currencies.add(c.getFullName());
            currencyCode.add(c.getCode());
        }

        // This uses the same pairing as for currencies: the name at distancies index i belongs to
        // the code at distanciesCode index i, and the volume lists below follow the same rule.
        List<String> distancies = new ArrayList<String>();
        final List<String> distanciesCode = new ArrayList<String>();
        for (DistanceUtils.Distance c : DistanceUtils.getDistancies().values()) {
            distancies.add(c.getFullName());
            distanciesCode.add(c.getCode());
        }

        List<String> volumies = new ArrayList<String>();
        final List<String> volumeCode = new ArrayList<String>();
        for (VolumeUtils.Volume c : VolumeUtils.getVolumies().values()) {
            volumies.add(c.getFullName());
            volumeCode.add(c.getCode());
        }

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each spinner's selected position indexes its parallel code list. The three
                // updates run before the broadcast is sent.
                CurrencyUtils.updateCurrencyCode(currencyCode.get(sCurrencies.getSelectedItemPosition()));
                DistanceUtils.updateDistanceCode(distanciesCode.get(sDistance.getSelectedItemPosition()));
                VolumeUtils.updateVolumeCode(volumeCode.get(sVolume.getSelectedItemPosition()));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("db-updated"));
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ArrayAdapter<String> dataAdapterCurrency = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, currencies.toArray(new String[currencies.size()]));
        dataAdapterCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sCurrencies.setAdapter(dataAdapterCurrency);
        sCurrencies.setPrompt(getString(R.string.choose_valuta));
        // indexOf finds the saved code's position in the list built above, so the spinner opens on
        // the current unit; distance and volume are preset the same way below.
        sCurrencies.setSelection(currencyCode.indexOf(CurrencyUtils.getCurrencyCode()));

        ArrayAdapter<String> dataAdapterDistance = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, distancies);
        dataAdapterDistance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sDistance.setAdapter(dataAdapterDistance);
        sDistance.setPrompt(getString(R.string.choose_edinica_izm));
        sDistance.setSelection(distanciesCode.indexOf(DistanceUtils.getDistanceCode()));

        ArrayAdapter<String> dataAdapterVolume = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, volumies);
        dataAdapterVolume.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sVolume.setAdapter(dataAdapterVolume);
        sVolume.setPrompt(getString(R.string.choose_edinica_izm));
        sVolume.setSelection(volumeCode.indexOf(VolumeUtils.getVolumeCode()));
    }

    /**
     * Inside the anonymous click listener, this refers to the listener, so this helper supplies
     * the activity as the Context that LocalBroadcastManager.getInstance needs.
     */
    private Activity getActivity() {
        return this;
    }
}
