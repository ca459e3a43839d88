/*
 * Shows the fuel tab of a car's main screen. onCreateView inflates the layout, finds the list and
 * the "no records" label, gives the list a vertical LinearLayoutManager and then calls
 * loadFuelHistory. The lookups must come before that call, because the adapter's size callback
 * writes to tvNoRecords.
 */
package com.norrevex.car_expenses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.adapter.AdapterFuelHistory;

/**
 * Главный экран  машины. Вкладка заправки
 */
public class FragmentMainFuel extends Fragment {

    RecyclerView rvHistory;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_fuel, null);

        rvHistory = view.findViewById(R.id.rv_fuel_history);

        tvNoRecords = view.findViewById(R.id.tv_fuel_no_records);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setLayoutManager(layoutManager);

        loadFuelHistory();

        return view;
    }

    /**
     * Each call attaches a fresh adapter tied to the view lifecycle. Its size callback shows the
     * label only for an empty history: size 0 makes it VISIBLE, and size 3 makes it GONE so it
     * takes no space.
     */
    public void loadFuelHistory(){
        AdapterFuelHistory adapter = new AdapterFuelHistory(getActivity(), getViewLifecycleOwner(), size -> tvNoRecords.setVisibility(size == 0 ? View.VISIBLE : View.GONE));
        rvHistory.setAdapter(adapter);
    }

}
