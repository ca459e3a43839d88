/*
 * Shows the current car's refuels as a scrolling history grouped under month headers. The
 * constructor subscribes to live refuel data from the Room database. Each emission rebuilds a flat
 * list that mixes HeaderItem and RefuelItem rows, then refreshes the whole adapter.
 * onCreateViewHolder and onBindViewHolder pick the layout and the binding by row type.
 * FuelItemViewHolder.fill renders one refuel, including a consumption figure that RefuelItem
 * derives from the neighbouring refuel in the list. Tapping a refuel row opens ActivityAddFuel for
 * that record.
 */
package com.norrevex.car_expenses.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.SizeCallback;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.activity.ActivityAddFuel;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.RefuelEmbedded;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;
import com.norrevex.car_expenses.utils.VolumeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.norrevex.car_expenses.utils.Consts;

/**
 * Адаптер для отображения записей о запрвках в Истории
 * */
public class AdapterFuelHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Список отображаемых событий */
    private List<RecyclerViewItem> items;

    /**
     * Both formats are built once with the default locale at class load and are shared by every
     * bind. The header pattern gives the full standalone month name and the year, while the item
     * pattern gives the day, the short month and the year.
     */
    private static final SimpleDateFormat SDF_HEADER_DATE = new SimpleDateFormat("LLLL yyyy");
    private static final SimpleDateFormat SDF_ITEM_DATE = new SimpleDateFormat("dd MMM yyyy");

    /** Родительская активность */
    private Activity parentActivity;

    /**
     * Конструктор класса AdapterFuelHistory
     * @param parentActivity Родительская активность
     */
    public AdapterFuelHistory(Activity parentActivity, LifecycleOwner lifecycleOwner, SizeCallback sizeCallback) {
        this.parentActivity = parentActivity;

        // The list stays empty, so getItemCount returns zero, until the first emission arrives.
        // UserSettings.actualCarId is read only here, so a later change of car does not re-query
        // this adapter.
        this.items = new ArrayList<>();

        // Получение заправок
        CarRoomDB
                .getInstance(parentActivity)
                .refuelDao()
                .getAllEmbeddedOrderByOdometerLive(UserSettings.actualCarId)
                .observe(lifecycleOwner, new Observer<List<RefuelEmbedded>>() {
                    @Override
                    public void onChanged(List<RefuelEmbedded> refuels) {

                        // A fresh list replaces the old one on every emission, so rows from an
                        // earlier emission never mix with the new data.
                        items = new ArrayList<>();

                        // Обработка событий
                        HeaderItem lastMonth = null;
                        // Headers are inserted only when the month or year differs from the last
                        // header. The first refuel always gets one, so a non-empty list always
                        // starts with a header. A month that reappears after a different month in
                        // the sequence gets a second header.
                        for (int i = 0; i < refuels.size(); i++) {
                            RefuelEmbedded refuel = refuels.get(i);
                            // The "next" refuel is the element before this one in the emitted
                            // list. It is null for the first element, so that row never shows
                            // consumption.
                            RefuelEmbedded nextRefuel = i == 0 ? null : refuels.get(i-1);

                            // Проверка на необходимость создать новый заголовок
                            if (lastMonth == null
                                    || lastMonth.date.getYear() != refuel.getRefuel().getCreated().getYear()
                                    || lastMonth.date.getMonth() != refuel.getRefuel().getCreated().getMonth())
                            {
                                // The header carries the creation date of the first refuel in its
                                // run, and only its month and year are used later.
                                lastMonth = new HeaderItem(refuel.getRefuel().getCreated());
                                items.add(lastMonth);
                            }

                            // Добавление события
                            items.add(new RefuelItem(refuel, nextRefuel));
                        }

                        // The whole list is replaced, so individual change notifications cannot be
                        // computed and everything is rebound.
                        notifyDataSetChanged();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The row count, headers included, is reported only on API 24 and
                            // above; on older devices the callback is never called.
                            sizeCallback.resized(items.size());
                        }
                    }
                });
    }

    /**
     * Получение типа элемента (заголовок или событие)
     * @param position Позиция элемента в списке
     * @return Тип элемента
     */
    @Override
    public int getItemViewType(int position) {
        // A position past the end returns the type of items[0], which is always a header.
        // onBindViewHolder relies on this when it checks position+1: with items [H, R1, R2],
        // binding R2 at position 2 asks for position 3, gets the header type, and hides R2's
        // delimiter.
        return position >= items.size() ? items.get(0).getType() : items.get(position).getType();
    }

    /**
     * Создание элемента
     * @param parent родительский
     * @param viewType Тип события (заголовок или событие)
     * @return View элемент
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vItem;

        // TYPE_HEADER is a header, and any other value gets the refuel card.
        if(viewType == RecyclerViewItem.TYPE_HEADER)
        {
            vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_header_story, parent, false);
            return new HeaderItemViewHolder(vItem);
        }

        vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_story_fuel, parent, false);
        return new FuelItemViewHolder(vItem);
    }

    /**
     * Заполнение элемента данными
     * @param holder View элемент
     * @param position позиция элемента в списке
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Заголовок
        if(getItemViewType(position) == RecyclerViewItem.TYPE_HEADER) {

            // Получение события
            HeaderItem item = (HeaderItem) this.items.get(position);

            // Upper-cases the first letter of the formatted month name, because some locales write
            // standalone month names in lower case.
            String sDate = SDF_HEADER_DATE.format(item.date);
            sDate = sDate.substring(0,1).toUpperCase() + sDate.substring(1);

            // Привязка данных к элементу
            ((HeaderItemViewHolder) holder).tvDate.setText(sDate);
        }
        else
        {
            // Получение события
            RefuelItem item = (RefuelItem) this.items.get(position);

            // Привязка данных к элементу
            FuelItemViewHolder fuelHolder = (FuelItemViewHolder)holder;
            // fill sets every view on each bind, so a recycled holder keeps no text or visibility
            // from its previous refuel.
            fuelHolder.fill(item);

            // Если следющий элемент - заголовок, скрываем разделитель
            if(getItemViewType(position+1) == RecyclerViewItem.TYPE_HEADER)
               fuelHolder.getFlDelimiter().setVisibility(View.GONE);
            else
                fuelHolder.getFlDelimiter().setVisibility(View.VISIBLE);

            // The id is read at bind time and captured by the listener. A recycled holder
            // therefore gets a new listener pointing to its current refuel each time it is bound.
            Long id = item.getRefuel().getRefuel().getId();
            // Нажатие на элемент
            fuelHolder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(AdapterFuelHistory.this.parentActivity, ActivityAddFuel.class);
                // The record id travels in the "id" extra, and the result returns to the parent
                // activity under request code ACTIVITY_REQUEST_CODE_FUEL.
                intent.putExtra("id", id);
                AdapterFuelHistory.this.parentActivity.startActivityForResult(intent, Consts.ACTIVITY_REQUEST_CODE_FUEL);
            });
        }
    }

    /**
     * Получение количества события в списке
     * @return количество события
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Pairs a refuel with its neighbour in the emitted list so that consumption can be computed
     * when the row is bound.
     */
    public class RefuelItem implements RecyclerViewItem {

        RefuelEmbedded refuel;
        RefuelEmbedded nextRefuel;

        public RefuelItem(RefuelEmbedded refuel, RefuelEmbedded nextRefuel)
        {
            this.refuel = refuel;
            this.nextRefuel = nextRefuel;
        }

        /**
         * Получить информацию о заправке
         * @return заправка
         */
        public RefuelEmbedded getRefuel() {
            return refuel;
        }

        /**
         * Получить информацию о заправке после этой
         * @return заправка
         */
        public RefuelEmbedded getNextRefuel() {
            return nextRefuel;
        }

        /** Расчет потребления на 100 км */
        public BigDecimal calculateConsumptionFromNext() {
            // Если текущая или след. заправка не полная, то расчитать потребление нельзя
            if(this.refuel.getRefuel().getIsFull() == null || !this.refuel.getRefuel().getIsFull()) {
                // A null isFull flag counts the same as false.
                return null;
            }

            if(this.nextRefuel == null || this.nextRefuel.getRefuel().getIsFull() == null || !this.nextRefuel.getRefuel().getIsFull()) {
                // No neighbour (the first element) or a neighbour that is not a full tank also
                // gives no figure.
                return null;
            }

            // This is the neighbour's odometer minus this refuel's odometer. A zero distance
            // returns null, which avoids a division by zero.
            long distance = this.nextRefuel.getRefuel().getOdometer() - this.refuel.getRefuel().getOdometer();
            if(distance == 0) return null;

            float distance100 = (float)distance / 100;
            // The neighbour's volume is divided by the distance in hundreds, at 2 decimals with
            // HALF_DOWN. For example, odometers 1000 and 1500 give a distance of 500 and
            // distance100 of 5.0; a neighbour volume of 40 then yields 8.00.
            return this.nextRefuel.getRefuel().getVolume().divide(new BigDecimal(distance100),2, RoundingMode.HALF_DOWN);
        }

        /**
         * Получение типа события (заголовок или событие)
         * @return тип события
         */
        @Override
        public int getType() {
            return RecyclerViewItem.TYPE_ITEM;
        }

    }

    /**
     * Holds the single date TextView of a month header row.
     */
    public static class HeaderItemViewHolder extends RecyclerView.ViewHolder {

        /** Дата заголовка */
        TextView tvDate;

        public HeaderItemViewHolder(@NonNull View v) {
            super(v);

            tvDate = v.findViewById(R.id.tvHistoryHeaderDate);
        }
    }


    /**
     * A month header row; only the month and year of date matter for grouping and display.
     */
    public class HeaderItem implements RecyclerViewItem {
        Date date;

        public HeaderItem(Date date)
        {
            this.date = date;
        }

        @Override
        public int getType() {
            return RecyclerViewItem.TYPE_HEADER;
        }
    }

    /**
     * Caches the views of one refuel card so that binding avoids repeated findViewById calls.
     */
    public static class FuelItemViewHolder extends RecyclerView.ViewHolder {

        /** Одометр */
        TextView tvOdometer;

        /** Дата */
        TextView tvDate;

        /** Название АЗС */
        TextView tvStationName;

        /** Цена заправки */
        TextView tvPrice;

        /** Расчёт цены заправки */
        TextView tvPriceSummary;

        /** Линия между элементами списка */
        FrameLayout flDelimiter;

        /** Потребление */
        TextView tvConsumption;

        public TextView getTvOdometer(){
            return tvOdometer;
        }

        public TextView getTvDate(){
            return tvDate;
        }

        public TextView getTvStationName(){
            return tvStationName;
        }

        public TextView getTvPrice(){
            return tvPrice;
        }

        public TextView getTvPriceSummary(){
            return tvPriceSummary;
        }
        public TextView getTvConsumption(){
            return tvConsumption;
        }
        public FrameLayout getFlDelimiter() {
            return flDelimiter;
        }

        /**
         * The ids must exist in adapter_card_story_fuel, or the matching fields stay null and fill
         * fails.
         */
        public FuelItemViewHolder(@NonNull View v) {
            super(v);

            tvOdometer = v.findViewById(R.id.tv_history_fuel_odometer);
            tvDate = v.findViewById(R.id.tv_history_fuel_date);
            tvStationName = v.findViewById(R.id.tv_history_fuel_station_name);
            tvPrice = v.findViewById(R.id.tv_history_fuel_price);
            tvPriceSummary = v.findViewById(R.id.tv_history_fuel_price_summary);
            flDelimiter = v.findViewById(R.id.fl_history_fuel_delimiter);
            tvConsumption = v.findViewById(R.id.tv_history_consumption);
        }

        public void fill(RefuelItem item)
        {
            RefuelEmbedded refuel = item.getRefuel();

            // The odometer value is shown raw with the current distance unit symbol.
            String sOdometer = refuel.getRefuel().getOdometer() + " " + DistanceUtils.getDistanceSymbol();
            // The price line shows the volume and its unit, an asterisk, then the price per volume
            // and its currency.
            String sPrice = UtilsConvert.toString(refuel.getRefuel().getVolume()) + " " + VolumeUtils.getVolumeSymbol()
                    + " * "
                    + UtilsConvert.toStringAmount(refuel.getRefuel().getPricePerVolume()) + " " + CurrencyUtils.getCurrencySymbol();

            // The total is price per volume multiplied by volume before formatting, for example
            // 1.5 × 40 = 60.0.
            String sPriceSummary = UtilsConvert.toStringAmount(refuel.getRefuel().getPricePerVolume().multiply(refuel.getRefuel().getVolume())) + " " + CurrencyUtils.getCurrencySymbol();
            BigDecimal consumption = item.calculateConsumptionFromNext();

            tvOdometer.setText(sOdometer);
            tvPrice.setText(sPrice);
            tvPriceSummary.setText(sPriceSummary);
            tvDate.setText(SDF_ITEM_DATE.format(refuel.getRefuel().getCreated()));
            if (consumption == null) {
                // Hidden when no consumption can be derived; otherwise it is shown again, because
                // the holder may have hidden it for an earlier refuel.
                tvConsumption.setVisibility(View.GONE);
            } else {
                tvConsumption.setVisibility(View.VISIBLE);

                String consumptionString = UtilsConvert.toString(consumption) + " " + VolumeUtils.getVolumeSymbol() + " / 100 " + DistanceUtils.getDistanceSymbol();

                tvConsumption.setText(consumptionString);
            }

            // Without station pricing data, the station label falls back to the ne_zadano string
            // and no fuel type is added.
            String stationName = refuel.getFuelPricesByStation() != null
                    ? refuel.getFuelPricesByStation().getDictionaryFuelStation().getName()
                    : App.getContext().getResources().getString(R.string.ne_zadano);

            // Тип заправки
            String fuelType = refuel.getFuelPricesByStation() != null
                    ? (refuel.getFuelPricesByStation().getDictionaryFuelType().getName())
                    : null;

            // Если указан тип заправки, добавляем к названию станции
            if(!TextUtils.isEmpty(fuelType)) {
                // A non-empty fuel type name is appended after a space; a null or empty name
                // leaves the station name alone.
                stationName += " " + fuelType;
            }

            tvStationName.setText(stationName);
        }
    }
}
