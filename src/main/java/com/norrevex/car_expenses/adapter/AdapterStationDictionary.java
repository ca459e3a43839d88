/*
 * Lists fuel stations with their fuel type and price, one row per entry, with every other row
 * shaded. The list is handed to ArrayAdapter as an array copy and is also kept as a reference.
 * getView reads rows from that kept list by position, while the row count comes from
 * ArrayAdapter's own array.
 */
package com.norrevex.car_expenses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;

import java.math.BigDecimal;
import java.util.List;

public class AdapterStationDictionary extends ArrayAdapter<FuelPricesByStationEmbeded> {
    private final Context context;
    private final List<FuelPricesByStationEmbeded> stations;
    /**
     * Overwritten on every getView call from the position alone, so it keeps no state between
     * rows.
     */
    boolean color;

    public AdapterStationDictionary(Context context, List<FuelPricesByStationEmbeded> fuelList) {
        super(context, R.layout.adapter_simple_spravochnik_zapravka_item, fuelList.toArray(new FuelPricesByStationEmbeded[fuelList.size()]));
        this.context = context;
        this.stations = fuelList;
        this.color = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so a row never keeps
        // the shading of an earlier position.
        View rowView = inflater.inflate(R.layout.adapter_simple_spravochnik_zapravka_item, parent, false);

        // Odd positions get the shade, whatever order the rows are drawn in.
        color = position % 2 == 1;
        if (color) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.color_table_item));
        }

        TextView tvNazvanie = (TextView) rowView.findViewById(R.id.spravochnik_name);
        TextView tvToplivo = (TextView) rowView.findViewById(R.id.spravochnik_fuel);
        TextView tvCena = (TextView) rowView.findViewById(R.id.spravochnik_price);


        FuelPricesByStationEmbeded station = stations.get(position);

        tvNazvanie.setText(station.getDictionaryFuelStation().getName());
        tvToplivo.setText(station.getDictionaryFuelType().getName());
        // Price rounded half-up to two decimals; for example, 1.235 is shown as 1.24.
        tvCena.setText(station.getFuelPricesByStation().getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        return rowView;
    }
}
