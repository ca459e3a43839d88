/*
 * Shows the service tab of a car's main screen. onCreateView finds the "no records" label and the
 * list, gives the list a vertical layout manager and then calls loadServiceStory. That call
 * attaches an AdapterServiceHistory whose size callback toggles the label, so the label lookup has
 * to happen before it.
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
import com.norrevex.car_expenses.SizeCallback;
import com.norrevex.car_expenses.adapter.AdapterServiceHistory;

/**
 * Главный экран  машины. Вкладка обслуживания
 */
public class FragmentMainService extends Fragment {

    RecyclerView rvServiceStory;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_service, null);
        tvNoRecords = view.findViewById(R.id.tv_service_no_records);
        rvServiceStory = view.findViewById(R.id.rvServiceStory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvServiceStory.setLayoutManager(layoutManager);

        loadServiceStory();

        return view;
    }

    /**
     * Creates the adapter with the view lifecycle owner, and each call swaps in a new adapter.
     */
    public void loadServiceStory(){
        AdapterServiceHistory adapter = new AdapterServiceHistory(getActivity(), getViewLifecycleOwner(), new SizeCallback() {
            @Override
            public void resized(int size) {
                // Size 0 makes the label VISIBLE; any other size, such as 2, makes it GONE.
                tvNoRecords.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });
        rvServiceStory.setAdapter(adapter);
    }
}
