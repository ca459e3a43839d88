/*
 * Renders one row per service activity, showing its name, its repeat distance and its repeat
 * period in months, with alternate rows striped. The row count comes from the array handed to the
 * ArrayAdapter constructor, while getView reads each item from the activities list by position.
 * Both hold the same items in the same order when the adapter is built.
 */
package com.norrevex.car_expenses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;

import java.util.List;

public class AdapterDictionaryServiceActivity extends ArrayAdapter<DictionaryServiceActivity> {
    private final Context context;
    List<DictionaryServiceActivity> activities;
    boolean color;

    public AdapterDictionaryServiceActivity(Context context, List<DictionaryServiceActivity> values) {
        super(context, R.layout.adapter_simple_spravochnik_zapravka_item, values.toArray(new DictionaryServiceActivity[values.size()]));
        this.context = context;
        activities = values;
        color = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // Each call inflates a fresh row, so rows at even positions need no background reset; the
        // color field only carries the stripe decision for the current call.
        rowView = inflater.inflate(R.layout.adapter_simple_dictionary_service_activity, parent, false);
        // Odd positions get the stripe, whatever order the rows are drawn in.
        color = position % 2 == 1;
        if (color)
            rowView.setBackgroundColor(context.getResources().getColor(R.color.color_table_item));
        TextView txtTitle =  (TextView) rowView.findViewById(R.id.tvDictionaryServiceActivityName);
        TextView tvDictionaryServiceActivityPeriod =  (TextView) rowView.findViewById(R.id.tvDictionaryServiceActivityPeriod);
        TextView tvDictionaryServiceActivityPeriodTime =  (TextView) rowView.findViewById(R.id.tvDictionaryServiceActivityPeriodTime);
        DictionaryServiceActivity activity = activities.get(position);

        txtTitle.setText(activity.getName());
        // A repeat distance that is null or not above 0 shows the R.string.ne_zadano text instead,
        // while 15000 would show as "15000". The month period below follows the same rule.
        if (activity.getRepeatDistance() != null && activity.getRepeatDistance() > 0)
            tvDictionaryServiceActivityPeriod.setText(activity.getRepeatDistance().toString());
        else
            tvDictionaryServiceActivityPeriod.setText(context.getResources().getString(R.string.ne_zadano));


        if (activity.getRepeatMonth() != null && activity.getRepeatMonth() > 0)
            tvDictionaryServiceActivityPeriodTime.setText(activity.getRepeatMonth().toString());
        else
            tvDictionaryServiceActivityPeriodTime.setText(context.getResources().getString(R.string.ne_zadano));

        return rowView;
    }

}
