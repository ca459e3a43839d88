/*
 * Shows the current car's repairs as a scrolling history grouped under month headers. The
 * constructor subscribes to live repair data from the Room database. Each emission rebuilds a flat
 * list of HeaderItem and RepairItem rows, then refreshes the adapter. The view type of each
 * position picks between the header layout and the repair card, and RepairItemViewHolder.fill
 * renders the cost, odometer, name, note and icon. Tapping a repair row opens ActivityAddRepair
 * for that record.
 */
package com.norrevex.car_expenses.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.SizeCallback;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.activity.ActivityAddRepair;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.norrevex.car_expenses.utils.Consts;

/**
 * Адаптер для отображения записей о ремонтах в Истории
 * */
public class AdapterRepairHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Handler handler;

    /** Список отображаемых событий */
    private List<RecyclerViewItem> items;

    /**
     * Created once with the default locale and shared by every bind. The header pattern gives the
     * full standalone month name and the year, while the item pattern gives the day, the short
     * month and the year.
     */
    private static final SimpleDateFormat SDF_HEADER_DATE = new SimpleDateFormat("LLLL yyyy");
    private static final SimpleDateFormat SDF_ITEM_DATE = new SimpleDateFormat("dd MMM yyyy");

    /** Родительская активность */
    private final Activity parentActivity;

    /**
     * Конструктор класса AdapterRepairHistory
     * @param parentActivity Родительская активность
     */
    public AdapterRepairHistory(Activity parentActivity, LifecycleOwner lifecycleOwner, SizeCallback sizeCallback) {
        this.parentActivity = parentActivity;

        // The list stays empty, so getItemCount returns zero, until the first emission. The car id
        // is read only when the query is set up.
        this.items = new ArrayList<>();

        // Получение ремонтов
        CarRoomDB
                .getInstance()
                .repairDao()
                .getAllLive(UserSettings.actualCarId)
                .observe(lifecycleOwner, new Observer<List<Repair>>() {
                    @Override
                    public void onChanged(List<Repair> repairs) {

                        // A new list replaces the old one, so no rows from a previous emission
                        // survive.
                        items = new ArrayList<>();

                        // Обработка событий
                        HeaderItem lastMonth = null;
                        // Repairs are grouped in the order the query returns them. A header is
                        // added whenever the month or year differs from the last header, so the
                        // first repair always gets one and items[0] is always a header.
                        for (Repair repair : repairs) {

                            // Проверка на необходимость создать новый заголовок
                            if (lastMonth == null
                                    || lastMonth.date.getYear() != repair.getCreated().getYear()
                                    || lastMonth.date.getMonth() != repair.getCreated().getMonth())
                            {
                                // The header keeps the first repair's creation date; only its
                                // month and year are shown.
                                lastMonth = new HeaderItem(repair.getCreated());
                                items.add(lastMonth);
                            }

                            // Добавление события
                            items.add(new RepairItem(repair));
                        }

                        // The whole list changed, so every row is rebound.
                        notifyDataSetChanged();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The row count, headers included, reaches the callback only on API 24
                            // and above.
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
        // Past the end this returns items[0]'s type, which is always a header. The position+1
        // check in onBindViewHolder therefore treats the last repair as followed by a header and
        // hides its delimiter.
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

        // TYPE_HEADER is a header, and any other value gets the repair card.
        if(viewType == RecyclerViewItem.TYPE_HEADER)
        {
            vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_header_story, parent, false);
            return new HeaderItemViewHolder(vItem);
        }

        // Repair entries use the RepairItemViewHolder class with the repair card layout. The
        // delimiter in that layout is found by the fl_history_fuel_delimiter id.
        vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_story_repair, parent, false);
        return new RepairItemViewHolder(vItem);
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

            // Upper-cases the first letter of the month name, which some locales format in lower
            // case.
            String sDate = SDF_HEADER_DATE.format(item.date);
            sDate = sDate.substring(0,1).toUpperCase() + sDate.substring(1);

            // Привязка данных к элементу
            ((HeaderItemViewHolder) holder).tvDate.setText(sDate);
        }
        else
        {
            // Получение события
            RepairItem item = (RepairItem) this.items.get(position);

            // Привязка данных к элементу
            RepairItemViewHolder repairHolder = (RepairItemViewHolder)holder;
            // The activity's resources are passed in so that fill can load the icon drawable.
            repairHolder.fill(item.getRepair(), parentActivity.getResources());

            // Если следющий элемент - заголовок, скрываем разделитель
            if(getItemViewType(position+1) == RecyclerViewItem.TYPE_HEADER)
               repairHolder.getFlDelimiter().setVisibility(View.GONE);
            else
                repairHolder.getFlDelimiter().setVisibility(View.VISIBLE);

            // The id is captured per bind, so a recycled holder's new listener opens the repair it
            // now shows.
            Long id = item.getRepair().getId();
            // Нажатие на элемент
            repairHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(parentActivity, ActivityAddRepair.class);
                    intent.putExtra("id", id);
                    // The repair id travels in the "id" extra, and the result returns under
                    // request code ACTIVITY_REQUEST_CODE_REPAIR.
                    parentActivity.startActivityForResult(intent, Consts.ACTIVITY_REQUEST_CODE_REPAIR);
                }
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
     * A repair row; TYPE_ITEM marks it as an entry rather than a header.
     */
    public class RepairItem implements RecyclerViewItem {

        /**
         * The wrapped repair row, read by onBindViewHolder for binding and for the click id.
         */
        Repair repair;

        public RepairItem(Repair repair)
        {
            this.repair = repair;
        }

        /**
         * Получить информацию о ремонте
         * @return ремонт
         */
        public Repair getRepair() {
            return repair;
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
     * Holds the date TextView of a month header row.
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
     * A month header row; grouping compares only its month and year.
     */
    public class HeaderItem implements RecyclerViewItem {
        Date date;

        public HeaderItem(Date date)
        {
            this.date = date;
        }

        public Date getDate() {
            return date;
        }

        @Override
        public int getType() {
            return RecyclerViewItem.TYPE_HEADER;
        }
    }

    /**
     * Caches the views of one repair card for binding.
     */
    public static class RepairItemViewHolder extends RecyclerView.ViewHolder {

        /** Одометр */
        TextView tvOdometer;

        /** Дата */
        TextView tvDate;

        /** Название работы */
        TextView tvActivityName;

        /** Цена работы */
        TextView tvPriceSummary;

        /** Линия между элементами списка */
        FrameLayout flDelimiter;

        /** Иконка записи */
        ImageView ivIcon;

        /** Комментарий */
        TextView tvInfo;

        public TextView getTvOdometer(){
            return tvOdometer;
        }

        public TextView getTvDate(){
            return tvDate;
        }

        public TextView getTvActivityName(){
            return tvActivityName;
        }


        public TextView getTvPriceSummary(){
            return tvPriceSummary;
        }

        public TextView getTvInfo(){
            return tvInfo;
        }

        public ImageView getIvIcon() {
            return ivIcon;
        }

        public FrameLayout getFlDelimiter() {
            return flDelimiter;
        }

        /**
         * Missing ids in adapter_card_story_repair would leave fields null and make fill fail.
         */
        public RepairItemViewHolder(@NonNull View v) {
            super(v);

            tvOdometer = v.findViewById(R.id.tv_history_repair_odometer);
            tvDate = v.findViewById(R.id.tv_history_repair_date);
            tvActivityName = v.findViewById(R.id.tv_history_repair_activity_name);
            tvPriceSummary = v.findViewById(R.id.tv_history_repair_price_summary);
            flDelimiter = v.findViewById(R.id.fl_history_fuel_delimiter);
            ivIcon = v.findViewById(R.id.iv_history_repair_icon);
            tvInfo = v.findViewById(R.id.tv_history_repair_info);
        }

        public void fill(Repair repair, Resources res)
        {

            // The total is the parts cost plus the labour cost, rounded to 2 decimals with
            // HALF_UP; for example 10.50 + 3.255 = 13.755 becomes 13.76.
            BigDecimal summ = repair.getCostDetail().add(repair.getCostWork()).setScale(2, RoundingMode.HALF_UP);

            // A null or non-positive odometer yields null, and TextView shows null text as empty;
            // otherwise the value is followed by the distance unit symbol.
            String sOdometer = (repair.getOdometer() == null ? null : ( repair.getOdometer() <= 0 ? null : repair.getOdometer() + " " + DistanceUtils.getDistanceSymbol()));
            String sPriceSummary = summ.toString() + " " + CurrencyUtils.getCurrencySymbol();

            tvOdometer.setText(sOdometer);
            tvPriceSummary.setText(sPriceSummary);
            tvDate.setText(SDF_ITEM_DATE.format(repair.getCreated()));
            // An empty or null name falls back to the ne_zadano string.
            tvActivityName.setText(TextUtils.isEmpty(repair.getName()) ? App.getContext().getResources().getString(R.string.ne_zadano) : repair.getName());

            // Инф. комментарий
            if(TextUtils.isEmpty(repair.getInfo()))
                tvInfo.setVisibility(View.GONE);
            else {
                // Visibility is set on both branches, because a recycled holder may carry GONE
                // from a repair that had no note.
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(repair.info);
            }

            // Иконка
            int defaultIcon = repair.getOther() == null || repair.getOther() == true ? R.mipmap.ic_qr : R.mipmap.ic_repair;

            // The icon is ic_qr when the other flag is null or true, and ic_repair only when it is
            // false.
            ivIcon.setImageDrawable(res.getDrawable(defaultIcon));
        }
    }
}
