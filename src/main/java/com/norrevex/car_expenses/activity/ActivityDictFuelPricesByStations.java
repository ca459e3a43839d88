package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.adapter.AdapterStationDictionary;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;
import com.norrevex.car_expenses.utils.Consts;
import com.norrevex.car_expenses.utils.VolumeUtils;

import java.util.List;

/**
 * Lists fuel prices by station and opens the add or edit screen for them. It shares the list
 * layout of the service activity dictionary; the column headers show the fuel type and the price
 * per the user's volume unit.
 */
public class ActivityDictFuelPricesByStations extends AppCompatActivity {
    TextView tvFuelTypeHeader, tvPriceHeader;
    ListView lvFuelPricesByStation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_service_activity);

        tvFuelTypeHeader = (TextView) findViewById(R.id.tvDictionaryServiceActivityPerVolume);
        tvPriceHeader = (TextView) findViewById(R.id.tvDictionaryServiceActivityPerMonth);
        tvFuelTypeHeader.setText(getString(R.string.choose_fuel_type));
        tvPriceHeader.setText(getString(R.string.cena_za_litr, VolumeUtils.getVolumeName().toLowerCase()));
        lvFuelPricesByStation = (ListView) findViewById(R.id.lvDictionaryServiceActivity);
        lvFuelPricesByStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is mapped to an entry by querying getAllEmbeded again, which
                // relies on the same order as the list given to the adapter in loadFuelPrices.
                FuelPricesByStationEmbeded fuelPrice = CarRoomDB.getInstance().fuelPricesByStationDao().getAllEmbeded().get(position);
                Intent h = new Intent(getActivity(), ActivityDictFuelPricesByStationsAdd.class);
                h.putExtra("id", fuelPrice.getFuelPricesByStation().getId());
                startActivityForResult(h, Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD);
            }
        });

        loadFuelPrices();
    }

    public void loadFuelPrices() {
        List<FuelPricesByStationEmbeded> fuelPrices = CarRoomDB.getInstance(this).fuelPricesByStationDao().getAllEmbeded();
        lvFuelPricesByStation.setAdapter(new AdapterStationDictionary(this, fuelPrices));
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent h = new Intent(this, ActivityDictFuelPricesByStationsAdd.class);
            startActivityForResult(h, Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloaded for any result code, as deletions finish without setting a result.
        if (requestCode == Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD) {
            loadFuelPrices();
        }
    }

    private Activity getActivity() {
        return this;
    }
}
