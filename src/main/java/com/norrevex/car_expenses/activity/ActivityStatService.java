/*
 * Shows service statistics for the current car: the odometer reading, the distance covered,
 * spending split into details and work, an expandable year and month breakdown, and a list of
 * upcoming services. onCreate reads the odometer figures once. A LiveData observer then recomputes
 * the totals and rebuilds the breakdown from each emitted service list, grouping services by year
 * and month in StatRow objects. In the same callback it loads the service activity dictionary and
 * matches each activity to its services. For each activity with a repeat distance or a repeat
 * month, it derives the next due odometer and date, sorts the results and renders them as striped
 * rows.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.db.entity.ServiceEmbedded;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityStatService extends AppCompatActivity {

    /**
     * Sums of the detail and work costs of every service in the latest emission.
     */
    BigDecimal totalPaydDetails =  BigDecimal.ZERO;
    BigDecimal totalPaydWork =  BigDecimal.ZERO;
    /**
     * DAY_DATE_FORMAT formats the next due date, and the other two formats give the grouping keys.
     * All three are used only inside the observer callback, which runs on the main thread.
     */
    SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat("MM.yyyy");
    SimpleDateFormat YEAR_DATE_FORMAT = new SimpleDateFormat("yyyy");
    SimpleDateFormat DAY_DATE_FORMAT = new SimpleDateFormat("dd.MM.yy");

    /**
     * One upcoming service. dateStr is a formatted due date or "-", and odometer stays null when
     * the activity has no repeat distance.
     */
    class NextService {
        String name;
        String dateStr;
        Long odometer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stat_service);
        UserSettings.loadAdmob(getWindow().getDecorView().getRootView(), false);

        final TextView odometr = (TextView) findViewById(R.id.odometr);
        final TextView vsegoDistance = (TextView) findViewById(R.id.vsego_distance);
        final TextView vsegoPotracheno = (TextView) findViewById(R.id.vsego_potracheno);
        final TextView vsegoPotrachenoDetail = (TextView) findViewById(R.id.vsego_potracheno_detail);
        final TextView vsegoPotrachenoWork = (TextView) findViewById(R.id.vsego_potracheno_work);
        final LinearLayout nextToMainLl = (LinearLayout) findViewById(R.id.Spisok_Next_TO);

        Integer minOdometer = CarRoomDB.getInstance(this).odometerDao().getFirstOdometerValue(UserSettings.actualCarId);
        Integer maxOdometer = CarRoomDB.getInstance(this).odometerDao().getLastOdometerValue(UserSettings.actualCarId);
        // For example, 10000 and 12500 give 2500; if either value is null, "-" is shown.
        Integer distance = (maxOdometer != null && minOdometer != null) ? (maxOdometer - minOdometer) : null;

        odometr.setText(maxOdometer == null ? "-" : (maxOdometer+" "+DistanceUtils.getDistanceSymbol()));
        vsegoDistance.setText(distance != null ? (distance+" "+ DistanceUtils.getDistanceSymbol()): "-");

        // Year rows are keyed by the year string and kept in insertion order; the map is cleared
        // on each emission.
        LinkedHashMap<String, StatRow> items = new LinkedHashMap<>();

        LiveData<List<ServiceEmbedded>> serviseList = CarRoomDB.getInstance(this).serviceDao().getAllEmbededLive(UserSettings.actualCarId);
        // Bound to this activity's lifecycle; each emission reruns the totals, the breakdown and
        // the upcoming list.
        serviseList.observe(this, new Observer<List<ServiceEmbedded>>() {
            @Override
            public void onChanged(List<ServiceEmbedded> serviceList) {
                // Each emission carries all services, so the sums start again from zero.
                totalPaydDetails = totalPaydWork = BigDecimal.ZERO;
                items.clear();
                for (ServiceEmbedded serviceEmbedded : serviceList) {
                    // Each service adds its costs to both totals and to its year row and month
                    // row. For example, detail 200 and work 300 add 200 and 300 to each, so the
                    // row total shows 500.
                    Service service = serviceEmbedded.getService();
                    totalPaydDetails = totalPaydDetails.add(service.getCostDetail());
                    totalPaydWork = totalPaydWork.add(service.getCostWork());

                    String yearNumeric = YEAR_DATE_FORMAT.format(service.getCreated());
                    String monthNumeric = MONTH_DATE_FORMAT.format(service.getCreated());
                    // Rows are looked up or created, so the first service of a year or month
                    // creates its row and later ones add to it.
                    StatRow itemYear = items.get(yearNumeric);
                    if (itemYear == null) {
                        itemYear = new StatRow(yearNumeric, "YEAR");
                        items.put(yearNumeric, itemYear);
                    }
                    StatRow itemMonth = itemYear.months.get(monthNumeric);
                    if (itemMonth == null) {
                        itemMonth = new StatRow(monthNumeric, "MONTH");
                        itemYear.months.put(monthNumeric, itemMonth);
                    }
                    itemYear.workPrice = itemYear.workPrice.add(service.getCostWork());
                    itemYear.detailPrice = itemYear.detailPrice.add(service.getCostDetail());

                    itemMonth.workPrice = itemMonth.workPrice.add(service.getCostWork());
                    itemMonth.detailPrice = itemMonth.detailPrice.add(service.getCostDetail());

                    itemMonth.count += 1;
                    itemYear.count += 1;
                }
                // Rebuilt only when at least one service exists; clearing first keeps repeated
                // emissions from stacking rows.
                if (items.size() > 0) {
                    LinearLayout ll_month_stat = (LinearLayout) findViewById(R.id.ll_month_stat);
                    ll_month_stat.removeAllViews();
                    for (Map.Entry<String, StatRow> entryYear : items.entrySet()) {

                        // The container is used only for layout parameters; the view is added
                        // explicitly below.
                        View statView = getLayoutInflater().inflate(R.layout.item_stat_service_by_month, ll_month_stat, false);
                        TextView dateView = (TextView) statView.findViewById(R.id.tv_stat_month_date);
                        TextView statMonthWorkPrice = (TextView) statView.findViewById(R.id.tv_stat_month_work);
                        TextView statMonthDetailsPrice = (TextView) statView.findViewById(R.id.tv_stat_month_details);
                        TextView statMonthAllPrice = (TextView) statView.findViewById(R.id.tv_stat_month_all);
                        ImageView statMonthIcon = (ImageView) statView.findViewById(R.id.iv_stat_month_icon);
                        statMonthAllPrice.setTypeface(null, Typeface.BOLD);

                        dateView.setText(entryYear.getValue().name);
                        statMonthIcon.setImageResource(R.drawable.ic_expand);
                        statMonthWorkPrice.setText(UtilsConvert.toStringAmount(entryYear.getValue().workPrice));
                        statMonthDetailsPrice.setText(UtilsConvert.toStringAmount(entryYear.getValue().detailPrice));
                        statMonthAllPrice.setText(UtilsConvert.toStringAmount(entryYear.getValue().workPrice.add(entryYear.getValue().detailPrice)));

                        ll_month_stat.addView(statView);

                        // This hidden container holds the year's month rows and is placed right
                        // after the year row so that it expands beneath it.
                        final LinearLayout llMonthOne = new LinearLayout(getActivity());
                        llMonthOne.setOrientation(LinearLayout.VERTICAL);
                        llMonthOne.setVisibility(View.GONE);

                        // Toggles only this year's month container and swaps the icon; every year
                        // row starts collapsed.
                        statView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (llMonthOne.getVisibility() == View.GONE) {
                                    llMonthOne.setVisibility(View.VISIBLE);
                                    statMonthIcon.setImageResource(R.drawable.ic_collapse);
                                } else {
                                    llMonthOne.setVisibility(View.GONE);
                                    statMonthIcon.setImageResource(R.drawable.ic_expand);
                                }
                            }
                        });

                        // Months appear in the order their first service reached the year row.
                        for (Map.Entry<String, StatRow> entryMonth : entryYear.getValue().months.entrySet()) {
                            View statViewMonth = getLayoutInflater().inflate(R.layout.item_stat_service_by_month, ll_month_stat, false);
                            TextView dateViewMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_date);
                            TextView statMonthWorkPriceMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_work);
                            TextView statMonthDetailsPriceMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_details);
                            TextView statMonthAllPriceMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_all);

                            dateViewMonth.setText(entryMonth.getValue().name);
                            statMonthWorkPriceMonth.setText(UtilsConvert.toStringAmount(entryMonth.getValue().workPrice));
                            statMonthDetailsPriceMonth.setText(UtilsConvert.toStringAmount(entryMonth.getValue().detailPrice));
                            statMonthAllPriceMonth.setText(UtilsConvert.toStringAmount(entryMonth.getValue().workPrice.add(entryMonth.getValue().detailPrice)));

                            llMonthOne.addView(statViewMonth);
                        }

                        ll_month_stat.addView(llMonthOne);
                    }

                }

                // Every service contributes to both sums, so this equals the sum of all year row
                // totals.
                BigDecimal totalAll = totalPaydDetails.add(totalPaydWork);
                vsegoPotracheno.setText((UtilsConvert.toStringAmount(totalAll)) + " " + CurrencyUtils.getCurrencySymbol());
                vsegoPotrachenoDetail.setText(UtilsConvert.toStringAmount(totalPaydDetails) + " " + CurrencyUtils.getCurrencySymbol());
                vsegoPotrachenoWork.setText(UtilsConvert.toStringAmount(totalPaydWork) + " " + CurrencyUtils.getCurrencySymbol());

                // Следующий ТО
                final List<DictionaryServiceActivity> serviceActivityList = CarRoomDB.getInstance().dictionaryServiceActivityDao().getAll();
                // The dictionary above is queried again on every emission. Each dictionary entry
                // then scans the whole service list, so the work grows with dictionary size times
                // service count.
                final List<NextService> nextServices = new ArrayList<NextService>();
                for (DictionaryServiceActivity serviceActivity : serviceActivityList) {
                    List<ServiceEmbedded> servicesFiltered = new ArrayList<>();
                    for (ServiceEmbedded serviceEmbedded : serviceList) {
                        // Ids are compared with equals, so boxed values match by value, not by
                        // reference.
                        if (serviceActivity.getId().equals(serviceEmbedded.getService().getDictionaryServiceActivityId())) {
                            servicesFiltered.add(serviceEmbedded);
                        }
                    }
                    // An entry is made only for an activity that has at least one matching service
                    // and a non-zero repeat distance or month; a null repeat value counts as no
                    // repeat.
                    if (servicesFiltered.size() > 0 && (
                            (serviceActivity.getRepeatDistance() != null && serviceActivity.getRepeatDistance() != 0) ||
                                    (serviceActivity.getRepeatMonth() != null && serviceActivity.getRepeatMonth() != 0))) {
                        NextService nextService = new NextService();
                        nextService.name = serviceActivity.getName();
                        nextService.dateStr = "-";
                        if (serviceActivity.getRepeatDistance() != null && serviceActivity.getRepeatDistance() != 0) {
                            // The base is the first matching service in the emitted list's order.
                            // For example, odometer 50000 plus a repeat distance of 10000 gives
                            // 60000.
                            nextService.odometer = servicesFiltered.get(0).getService().getOdometer() + serviceActivity.getRepeatDistance();
                        }
                        if (serviceActivity.getRepeatMonth() != null && serviceActivity.getRepeatMonth() != 0) {
                            // Calendar.add moves by calendar months and clamps the day to the last
                            // day of the target month when that day does not exist; the result is
                            // shown as dd.MM.yy.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(servicesFiltered.get(0).getService().getCreated().getTime());
                            cal.add(Calendar.MONTH, serviceActivity.getRepeatMonth().intValue());
                            nextService.dateStr = DAY_DATE_FORMAT.format(cal.getTime());
                        }
                        nextServices.add(nextService);
                    }
                }
                // Sorts by due odometer, smallest first. Entries with no odometer come last.
                Collections.sort(nextServices, new Comparator<NextService>() {
                    @Override
                    public int compare(NextService o1, NextService o2) {
                        // With one null, (1 - 0) = 1 puts o1 after o2 and (0 - 1) = -1 puts it
                        // before; two nulls give 0. Collections.sort is stable, so equal entries
                        // keep their dictionary order.
                        if (o1.odometer == null || o2.odometer == null) {
                            return (o1.odometer == null ? 1 : 0) - (o2.odometer == null ? 1 : 0);
                        }
                        return o1.odometer.compareTo(o2.odometer);
                    }
                });

                // The list is cleared and rebuilt only when at least one upcoming service exists.
                if (nextServices.size() > 0) {
                    nextToMainLl.removeAllViews();
                    for (int i = 0; i < nextServices.size(); i++) {
                        View itemNextTo = getLayoutInflater().inflate(R.layout.item_next_to, nextToMainLl, false);
                        // Odd positions (the second, fourth and so on) get the table item colour,
                        // which stripes the list.
                        if (i % 2 == 1) {
                            itemNextTo.setBackgroundColor(getResources().getColor(R.color.color_table_item));
                        }
                        TextView when = (TextView) itemNextTo.findViewById(R.id.tv_service_when);
                        TextView name = (TextView) itemNextTo.findViewById(R.id.tv_service_name);
                        TextView date = (TextView) itemNextTo.findViewById(R.id.tv_service_date);
                        name.setText(nextServices.get(i).name);
                        // A due odometer of zero or below shows "-", the same as a missing one.
                        if (nextServices.get(i).odometer != null && nextServices.get(i).odometer > 0) {
                            when.setText(nextServices.get(i).odometer.toString());
                        } else {
                            when.setText("-");
                        }

                        date.setText(nextServices.get(i).dateStr);

                        nextToMainLl.addView(itemNextTo);
                    }
                }

            }
        });

    }

    /**
     * Holds the totals for one year or one month. Year rows fill months, keyed by the month
     * string, while month rows leave their map empty.
     */
    class StatRow {
        String name;

        String type;
        BigDecimal detailPrice;
        BigDecimal workPrice;

        int count;

        LinkedHashMap<String, StatRow> months;

        public StatRow(String name, String type) {
            this.detailPrice =  BigDecimal.ZERO;
            this.workPrice =  BigDecimal.ZERO;
            this.count = 0;
            this.months = new LinkedHashMap<>();

            this.name = name;
            this.type = type;
        }

    }

    /**
     * The home button closes this screen, and other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies this activity as the Context for views created inside the anonymous observer.
     */
    private Activity getActivity() {
        return this;
    }
}
