/*
 * Shows repair spending for the current car: the odometer reading, the distance covered, spending
 * totals, and an expandable list of year rows that each hide their month rows. The odometer
 * figures are read once in onCreate. The spending part lives in a LiveData observer, which
 * recomputes every total and rebuilds the year and month views each time the repair list is
 * emitted. Repairs are grouped into RepairStatRow objects held in a LinkedHashMap keyed by year,
 * and each year row holds its own month map, so rows appear in the order their first repair
 * arrives.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityStatRepair extends AppCompatActivity {

    /**
     * Totals across all repairs of the car. totalPaidDetailsOther takes the detail cost of repairs
     * flagged as other, while the work cost of every repair, flagged or not, goes into
     * totalPaidWork.
     */
    BigDecimal totalPaidDetails =  BigDecimal.ZERO;
    BigDecimal totalPaidWork =  BigDecimal.ZERO;
    BigDecimal totalPaidDetailsOther =  BigDecimal.ZERO;
    /**
     * These formats give the grouping keys, and the month key also carries the year.
     * SimpleDateFormat keeps mutable state, and here it is used only inside the observer callback,
     * which LiveData runs on the main thread.
     */
    SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat("MM.yyyy");
    SimpleDateFormat YEAR_DATE_FORMAT = new SimpleDateFormat("yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.fragment_stat_repair);
        UserSettings.loadAdmob(getWindow().getDecorView().getRootView(), false);

        final TextView odometr = (TextView) findViewById(R.id.odometr);
        final TextView vsegoDistance = (TextView) findViewById(R.id.vsego_distance);
        final TextView vsegoPotracheno = (TextView) findViewById(R.id.vsego_potracheno);
        final TextView vsegoPotrachenoDetail = (TextView) findViewById(R.id.vsego_potracheno_detail);
        final TextView vsegoPotrachenoWork = (TextView) findViewById(R.id.vsego_potracheno_work);
        final TextView vsegoPotrachenoOhers = (TextView) findViewById(R.id.vsego_potracheno_other);

        // Both values are read synchronously here, and either may be null, as the checks below
        // allow.
        Integer minOdometer = CarRoomDB.getInstance(this).odometerDao().getFirstOdometerValue(UserSettings.actualCarId);
        Integer maxOdometer = CarRoomDB.getInstance(this).odometerDao().getLastOdometerValue(UserSettings.actualCarId);
        // For example, a first value of 10000 and a last value of 12500 give 2500; if either value
        // is null the distance is null and shows as "-".
        Integer distance = (maxOdometer != null && minOdometer != null) ? (maxOdometer - minOdometer) : null;

        odometr.setText(maxOdometer == null ? "-" : (maxOdometer+" "+DistanceUtils.getDistanceSymbol()));
        vsegoDistance.setText(distance != null ? (distance+" "+ DistanceUtils.getDistanceSymbol()): "-");

        // Year rows are keyed by the year string, and insertion order decides display order. The
        // map is captured by the observer and cleared at the start of each emission.
        LinkedHashMap<String, RepairStatRow> repItems = new LinkedHashMap<>();

        LiveData<List<Repair>> repairList = CarRoomDB.getInstance(this).repairDao().getAllLive(UserSettings.actualCarId);
        // The observer is bound to this activity's lifecycle, and each change in the car's repairs
        // reruns the whole computation below.
        repairList.observe(this, new Observer<List<Repair>>() {
            @Override
            public void onChanged(List<Repair> repairList) {
                // Each emission carries all repairs, so the sums start again from zero.
                totalPaidDetails = totalPaidWork = totalPaidDetailsOther = BigDecimal.ZERO;
                repItems.clear();
                for (Repair repair : repairList) {
                    BigDecimal repairPrice = BigDecimal.ZERO;
                    BigDecimal otherPrice = BigDecimal.ZERO;

                    // getOther() may be null, which counts as an ordinary repair. For example, a
                    // repair with detail 100 and work 50 gives repairPrice 150 and adds 100 to
                    // totalPaidDetails; if flagged as other it gives otherPrice 150 and adds 100
                    // to totalPaidDetailsOther. Either way, 50 goes to totalPaidWork.
                    if (repair.getOther() != null && repair.getOther()) {
                        otherPrice = repair.getCostDetail().add(repair.getCostWork());
                        totalPaidDetailsOther = totalPaidDetailsOther.add(repair.getCostDetail());
                        totalPaidWork = totalPaidWork.add(repair.getCostWork());
                    } else {
                        repairPrice = repair.getCostWork().add(repair.getCostDetail());
                        totalPaidDetails = totalPaidDetails.add(repair.getCostDetail());
                        totalPaidWork = totalPaidWork.add(repair.getCostWork());
                    }

                    // Both keys come from the same created date, and the month map sits inside its
                    // year row, so a month is only looked up under its own year.
                    String yearNumeric = YEAR_DATE_FORMAT.format(repair.getCreated());
                    String monthNumeric = MONTH_DATE_FORMAT.format(repair.getCreated());
                    RepairStatRow itemYear = repItems.get(yearNumeric);
                    if (itemYear == null) {
                        itemYear = new RepairStatRow(yearNumeric, "YEAR");
                        repItems.put(yearNumeric, itemYear);
                    }
                    RepairStatRow itemMonth = itemYear.months.get(monthNumeric);
                    if (itemMonth == null) {
                        itemMonth = new RepairStatRow(monthNumeric, "MONTH");
                        itemYear.months.put(monthNumeric, itemMonth);
                    }
                    // At most one of repairPrice and otherPrice is non-zero here. The year row and
                    // its month row receive the same amounts and count.
                    itemYear.repairPrice = itemYear.repairPrice.add(repairPrice);
                    itemYear.otherPrice = itemYear.otherPrice.add(otherPrice);
                    itemYear.count += 1;

                    itemMonth.repairPrice = itemMonth.repairPrice.add(repairPrice);
                    itemMonth.otherPrice = itemMonth.otherPrice.add(otherPrice);
                    itemMonth.count += 1;
                }
                // Rows are rebuilt only when at least one repair exists. The container is emptied
                // first so that a new emission replaces the previous rows instead of adding to
                // them.
                if (repItems.size() > 0) {
                    LinearLayout ll_month_stat = (LinearLayout) findViewById(R.id.ll_month_stat);
                    ll_month_stat.removeAllViews();
                    LayoutInflater inflater = (LayoutInflater) ActivityStatRepair.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (Map.Entry<String, RepairStatRow> repairYearRow : repItems.entrySet()) {

                        // The container is passed only for layout parameters; with attachToRoot
                        // false, the view is added explicitly below.
                        View statView = inflater.inflate(R.layout.item_stat_repair_by_month, ll_month_stat, false);
                        TextView dateView = (TextView) statView.findViewById(R.id.tv_stat_month_date);
                        TextView statMonthRepairPrice = (TextView) statView.findViewById(R.id.tv_stat_month_repair);
                        TextView statMonthOtherPrice = (TextView) statView.findViewById(R.id.tv_stat_month_other);
                        TextView statMonthAllPrice = (TextView) statView.findViewById(R.id.tv_stat_month_all);
                        ImageView statMonthIcon = (ImageView) statView.findViewById(R.id.iv_stat_month_icon);
                        statMonthAllPrice.setTypeface(null, Typeface.BOLD);

                        dateView.setText(repairYearRow.getValue().name);
                        statMonthIcon.setImageResource(R.drawable.ic_expand);
                        statMonthRepairPrice.setText(UtilsConvert.toStringAmount(repairYearRow.getValue().repairPrice));
                        statMonthOtherPrice.setText(UtilsConvert.toStringAmount(repairYearRow.getValue().otherPrice));
                        // The row total is repair plus other, for example 150 + 80 = 230.
                        statMonthAllPrice.setText(UtilsConvert.toStringAmount(repairYearRow.getValue().repairPrice.add(repairYearRow.getValue().otherPrice)));

                        ll_month_stat.addView(statView);

                        // This hidden container holds the year's month rows and is added right
                        // after the year row, so it opens directly beneath it.
                        final LinearLayout llMonthOne = new LinearLayout(getActivity());
                        llMonthOne.setOrientation(LinearLayout.VERTICAL);
                        llMonthOne.setVisibility(View.GONE);

                        // Each year row toggles only its own month container and swaps its icon,
                        // and every year row starts collapsed.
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

                        // Months appear in the order their first repair reached the year row.
                        for (Map.Entry<String, RepairStatRow> repairMonthRow : repairYearRow.getValue().months.entrySet()) {
                            View statViewMonth = inflater.inflate(R.layout.item_stat_repair_by_month, ll_month_stat, false);
                            TextView dateViewMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_date);
                            TextView statMonthRepairPriceMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_repair);
                            TextView statMonthOtherPriceMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_other);
                            TextView statMonthAllPriceMonth = (TextView) statViewMonth.findViewById(R.id.tv_stat_month_all);

                            dateViewMonth.setText(repairMonthRow.getValue().name);
                            statMonthRepairPriceMonth.setText(UtilsConvert.toStringAmount(repairMonthRow.getValue().repairPrice));
                            statMonthOtherPriceMonth.setText(UtilsConvert.toStringAmount(repairMonthRow.getValue().otherPrice));
                            statMonthAllPriceMonth.setText(UtilsConvert.toStringAmount(repairMonthRow.getValue().repairPrice.add(repairMonthRow.getValue().otherPrice)));

                            llMonthOne.addView(statViewMonth);
                        }

                        ll_month_stat.addView(llMonthOne);
                    }

                }

                // Using both repairs from the example above, this gives 100 + 100 + 100 = 300,
                // which equals 150 + 150.
                BigDecimal totalAll = totalPaidDetails.add(totalPaidWork).add(totalPaidDetailsOther);
                vsegoPotracheno.setText((UtilsConvert.toStringAmount(totalAll)) + " " + CurrencyUtils.getCurrencySymbol());
                vsegoPotrachenoDetail.setText((UtilsConvert.toStringAmount(totalPaidDetails) + " " + CurrencyUtils.getCurrencySymbol()));
                vsegoPotrachenoWork.setText((UtilsConvert.toStringAmount(totalPaidWork) + " " + CurrencyUtils.getCurrencySymbol()));
                vsegoPotrachenoOhers.setText((UtilsConvert.toStringAmount(totalPaidDetailsOther) + " " + CurrencyUtils.getCurrencySymbol()));
            }
        });

    }

    /**
     * Supplies this activity as the Context for views created inside the anonymous observer.
     */
    private Activity getActivity() {
        return this;
    }
}
