/*
 * Shows the service records of the car whose id is in UserSettings.actualCarId when the adapter is
 * built, grouped under month headers in a RecyclerView. The constructor subscribes to a live Room
 * query. Each emission rebuilds the flat items list of headers and service rows, redraws
 * everything, and on API 24+ reports the new row count through SizeCallback. getItemViewType picks
 * the layout for each position, and onBindViewHolder fills it: it hides a row's delimiter when a
 * header follows, and a tap opens ActivityAddService for that record.
 */
package com.norrevex.car_expenses.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.SizeCallback;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.activity.ActivityAddService;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.ServiceEmbedded;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterServiceHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Gives the standalone full month name and the year; onBindViewHolder upper-cases the first
     * character, since some locales give month names in lower case.
     */
    private static final SimpleDateFormat SDF_HEADER_DATE = new SimpleDateFormat("LLLL yyyy");
    private static final SimpleDateFormat SDF_ITEM_DATE = new SimpleDateFormat("dd MMM yyyy");
    private Activity parentActivity;
    private Handler h;

    /**
     * A flat display-order mix of HeaderItem and ServiceItem; each query emission replaces it as a
     * whole, and positions index straight into it.
     */
    private List<RecyclerViewItem> items;

    public AdapterServiceHistory(Activity parentActivity, LifecycleOwner lifecycleOwner, final SizeCallback sizeCallback) {
        this.parentActivity = parentActivity;
        items = new ArrayList<>();

        CarRoomDB.getInstance().serviceDao().getAllEmbededLive(UserSettings.actualCarId).observe(lifecycleOwner, new Observer<List<ServiceEmbedded>>() {
            @Override
            public void onChanged(List<ServiceEmbedded> services) {
                // Rebuilt from scratch on every change, so a deleted or edited service never
                // leaves a stale row or header.
                items = new ArrayList<>();

                // A header is inserted whenever the month of the service date changes
                HeaderItem headerItem = null;
                // Only the most recent header is compared, so a month gets a single header only
                // when its services come consecutively in the query result.
                for (ServiceEmbedded service : services) {
                    // Year and month are compared, not the day: a service on the 5th and one on
                    // the 20th of the same month share a header, and the next month's first
                    // service starts a new one.
                    if (headerItem == null || headerItem.getDate().getYear() != service.getService().getCreated().getYear() || headerItem.getDate().getMonth() != service.getService().getCreated().getMonth()) {
                        headerItem = new HeaderItem(service.getService().getCreated());
                        items.add(headerItem);
                    }

                    items.add(new ServiceItem(service));

                }

                // A full refresh with no diffing, because the whole list was replaced.
                AdapterServiceHistory.this.notifyDataSetChanged();

                // The row count is reported only on Android N (API 24) and later; on older
                // versions the callback is never called.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    sizeCallback.resized(items.size());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end come from the position + 1 look-ahead when binding the last row. Item 0
        // is always a header, so the last service row is treated as followed by a header. The
        // look-ahead only runs when the list is not empty.
        if (position >= items.size()) {
            return items.get(0).getType();
        }

        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // Any type other than TYPE_HEADER gets the service row layout.
        if (viewType == RecyclerViewItem.TYPE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_card_header_story, viewGroup, false);
            return new HeaderItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_card_story_service, viewGroup, false);
            return new ServiceItemViewHolder(v);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The casts below depend on each item's type matching the view holder created for that
        // position.
        if (getItemViewType(position) == RecyclerViewItem.TYPE_HEADER) {
            HeaderItem headerItem = (HeaderItem) items.get(position);
            String formattedDate = SDF_HEADER_DATE.format(headerItem.getDate());
            // Upper-cases only the first character and keeps the rest, so a lower-case month name
            // starts with a capital letter.
            String monthDate = formattedDate.substring(0, 1).toUpperCase() + formattedDate.substring(1);
            ((HeaderItemViewHolder) viewHolder).tvDate.setText(monthDate);
        } else {
            final ServiceItem item = (ServiceItem) items.get(position);
            final ServiceItemViewHolder serviceHolder = (ServiceItemViewHolder) viewHolder;
            serviceHolder.fill(item.getService());


            // Hides the delimiter under the last row of each month group. For the very last row,
            // position + 1 is past the end and resolves to the header at index 0, so that row is
            // hidden too.
            if (getItemViewType(position + 1) == RecyclerViewItem.TYPE_HEADER) {
                serviceHolder.getFlDelimiter().setVisibility(View.GONE);
            } else {
                serviceHolder.getFlDelimiter().setVisibility(View.VISIBLE);
            }

            // Captured as a final local so the click listener opens the record that was bound
            // here, even after the items list is replaced.
            final Long id = item.getService().getService().getId();
            serviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parentActivity, ActivityAddService.class);
                    intent.putExtra("id", id);
                    // The record id goes in the "id" extra, and the result comes back to
                    // parentActivity with request code 10000.
                    parentActivity.startActivityForResult(intent, 10000);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Wraps one joined service record as a data row of the list.
     */
    public class ServiceItem implements RecyclerViewItem {
        ServiceEmbedded service;

        public ServiceItem(ServiceEmbedded service) {
            this.service = service;
        }

        public ServiceEmbedded getService() {
            return service;
        }

        @Override
        public int getType() {
            return RecyclerViewItem.TYPE_ITEM;
        }
    }


    /**
     * Holds the creation date of the first service seen in its month; only the year and month are
     * used, for grouping and display.
     */
    public class HeaderItem implements RecyclerViewItem {
        Date date;

        public HeaderItem(Date date) {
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

    public static class HeaderItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;

        public HeaderItemViewHolder(View v) {
            super(v);
            this.tvDate = v.findViewById(R.id.tvHistoryHeaderDate);
        }
    }

    public static class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvOdometer;
        TextView tvDate;
        TextView tvPriceSummary;
        FrameLayout flDelimiter;

        public TextView getTvOdometer() {
            return tvOdometer;
        }

        public TextView getTvDate() {
            return tvDate;
        }

        public TextView getTvActivityName() {
            return tvActivityName;
        }

        public TextView getTvPriceSummary() {
            return tvPriceSummary;
        }

        public FrameLayout getFlDelimiter() {
            return flDelimiter;
        }

        public TextView getTvInfo() {
            return tvInfo;
        }

        TextView tvActivityName;
        TextView tvInfo;

        public ServiceItemViewHolder(View v) {
            super(v);
            this.tvOdometer = v.findViewById(R.id.tv_history_service_odometer);
            this.tvDate = v.findViewById(R.id.tv_history_service_date);
            this.tvActivityName = v.findViewById(R.id.tv_history_service_activity_name);
            this.tvPriceSummary = v.findViewById(R.id.tv_history_service_price_summary);
            this.flDelimiter = v.findViewById(R.id.fl_history_fuel_delimiter);
            this.tvInfo = v.findViewById(R.id.tv_history_service_info);
        }


        public void fill(ServiceEmbedded embedded) {
            // Parts cost plus labour cost, rounded half-up to two places; for example, 12.345 + 5
            // gives 17.345, shown as 17.35.
            BigDecimal sum = embedded.getService().getCostDetail().add(embedded.getService().getCostWork()).setScale(2, BigDecimal.ROUND_HALF_UP);

            tvOdometer.setText(embedded.getService().getOdometer() + " " + DistanceUtils.getDistanceSymbol());
            tvPriceSummary.setText(sum.toString() + " " + CurrencyUtils.getCurrencySymbol());
            tvDate.setText(SDF_ITEM_DATE.format(embedded.getService().getCreated()));
            // Falls back to the "not set" string resource when the record has no linked activity.
            tvActivityName.setText(embedded.getActivity() != null ? embedded.getActivity().getName() : App.getContext().getResources().getString(R.string.ne_zadano));
            // TextUtils.isEmpty treats null and "" alike, so the info line is hidden in both
            // cases, and the view is made visible again when the holder is reused for a row that
            // has info.
            if (TextUtils.isEmpty(embedded.getService().getInfo())) {
                tvInfo.setVisibility(View.GONE);
            } else {
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(embedded.getService().getInfo());
            }
        }

    }

}
