/*
 * Shows the repair tab of a car's main screen. onCreateView inflates the layout, finds the list
 * and the "no records" label, sets a vertical layout manager and then calls loadRepairStory. The
 * label must be found first, because the adapter's size callback toggles its visibility.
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
import com.norrevex.car_expenses.adapter.AdapterRepairHistory;

public class FragmentMainRepair extends Fragment {

    RecyclerView rvRepairStory;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_repair, null);

        rvRepairStory = view.findViewById(R.id.rvServiceStory);
        tvNoRecords = view.findViewById(R.id.tv_repair_no_records);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvRepairStory.setLayoutManager(layoutManager);

        loadRepairStory();

        return view;
    }

    /**
     * Attaches a new AdapterRepairHistory bound to the view lifecycle owner, so calling this again
     * replaces the current adapter.
     */
    public void loadRepairStory(){
        AdapterRepairHistory adapter = new AdapterRepairHistory(getActivity(), getViewLifecycleOwner(), new SizeCallback() {
            @Override
            public void resized(int size) {
                // Size 0 shows the label; any other size, for example 5, hides it with GONE so it
                // leaves no gap.
                tvNoRecords.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });
        rvRepairStory.setAdapter(adapter);
    }

}
