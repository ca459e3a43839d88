/*
 * Lists every stored service activity, with column headers for the distance period and the month
 * period. A tapped row or the add menu action opens the add/edit screen, with an id extra only for
 * a tapped row. Both launches share one request code, and any return with that code reloads the
 * list whatever the result code.
 */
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
import com.norrevex.car_expenses.adapter.AdapterDictionaryServiceActivity;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.utils.DistanceUtils;

import java.util.List;
import com.norrevex.car_expenses.utils.Consts;

public class ActivityDictionaryServiceActivity extends AppCompatActivity {
    TextView tvDictionaryServiceActivityPerVolume, tvDictionaryServiceActivityPerMonth;
    ListView lvDictionaryServiceActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_service_activity);

        tvDictionaryServiceActivityPerVolume = (TextView) findViewById(R.id.tvDictionaryServiceActivityPerVolume);
        tvDictionaryServiceActivityPerMonth = (TextView) findViewById(R.id.tvDictionaryServiceActivityPerMonth);
        tvDictionaryServiceActivityPerVolume.setText(getString(R.string.Per_) + ", " + DistanceUtils.getDistanceSymbol());
        tvDictionaryServiceActivityPerMonth.setText(getString(R.string.Per_) + ", " + getString(R.string.mo));
        lvDictionaryServiceActivity = (ListView) findViewById(R.id.lvDictionaryServiceActivity);
        lvDictionaryServiceActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes a fresh getAll() call, so it finds the right row
                // only while that call returns the same order as when the adapter was built.
                DictionaryServiceActivity serviceActivity = CarRoomDB.getInstance().dictionaryServiceActivityDao().getAll().get(position);
                Intent h = new Intent(getActivity(), ActivityDictionaryServiceActivityAdd.class);
                h.putExtra("id", serviceActivity.getId());
                // Adding and editing share ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD.
                startActivityForResult(h, Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD);
            }
        });

        loadServiceActivities();
    }

    public void loadServiceActivities() {
        List<DictionaryServiceActivity> serviceActivityList = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getAll();
        // Each call builds a new adapter, which replaces the previous list outright.
        lvDictionaryServiceActivity.setAdapter(new AdapterDictionaryServiceActivity(this, serviceActivityList));
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent h = new Intent(this, ActivityDictionaryServiceActivityAdd.class);
            // No id extra is passed, so the add screen starts with an empty entry.
            startActivityForResult(h, Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads even after cancel or delete, since the add screen's delete finishes
        // without setting a result.
        if (requestCode == Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD) {
            loadServiceActivities();
        }
    }

    /**
     * Lets the anonymous click listener pass the activity as the Intent's Context, where `this`
     * would mean the listener.
     */
    private Activity getActivity() {
        return this;
    }
}
