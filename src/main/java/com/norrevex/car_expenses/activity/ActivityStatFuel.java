/*
 * Shows fuel statistics for the current car over an optional date interval that arrives as two
 * Date extras. onCreate loads the refuels once, sorted with the highest odometer first, and fills
 * four parts from that single list: rolling consumption points for the graphs, year and month
 * totals in expandable rows, overall averages, and a per-station table. drawGraph opens one of the
 * two point lists in a scrollable line chart dialog. chooseDateInterval lets the user pick a new
 * range, then finishes this activity and starts a fresh one with new extras, so every figure is
 * recomputed from scratch.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.util.CollectionUtils;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.savvi.rangedatepicker.CalendarCellDecorator;
import com.savvi.rangedatepicker.CalendarCellView;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.norrevex.car_expenses.PointForGraphFuel;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.db.entity.RefuelEmbedded;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.VolumeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityStatFuel extends AppCompatActivity {

    /**
     * Formats both ends of the interval for the title, using the device's default locale.
     */
    private SimpleDateFormat DAY_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Window size for the rolling consumption points: each point uses at most this many of the
     * latest refuels up to that point.
     */
    private static final int COUNT_LAST_FOR_GRAPH = 5;

    /**
     * Both are null when no interval was passed. Both are sent to the refuel query as they are,
     * and chooseDateInterval uses them as the initial selection.
     */
    private Date intervalDateStart;
    private Date intervalDateEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stat_fuel);
        // The title shows the range only when both dates are present. With a single date the title
        // stays unchanged, but that date still goes to the query.
        if (getIntent().getExtras() != null) {
            intervalDateStart = (Date) getIntent().getExtras().getSerializable("intervalDateStart");
            intervalDateEnd = (Date) getIntent().getExtras().getSerializable("intervalDateEnd");
            if (intervalDateStart != null && intervalDateEnd != null) {
                this.setTitle(DAY_DATE_FORMAT.format(intervalDateStart) + " - " + DAY_DATE_FORMAT.format(intervalDateEnd));
            }
        }
        UserSettings.loadAdmob(getWindow().getDecorView().getRootView(), false);


        ((TextView) findViewById(R.id.textViewSrednyaya_cena_za_litr_)).setText(
                getString(R.string.Srednyaya_cena_za_litr_, VolumeUtils.getVolumeName().toLowerCase()));
        ((TextView) findViewById(R.id.tv_srednii_rashod_desc)).setText(
                getString(R.string.Srednii_rashod______, VolumeUtils.getVolumeSymbol() + "/100" + DistanceUtils.getDistanceSymbol()));
        ((TextView) findViewById(R.id.tv_srednii_rashod2_desc)).setText(
                getString(R.string.Srednii_rashod______, DistanceUtils.getDistanceSymbol() + "/" + VolumeUtils.getVolumeSymbol()));
        ((TextView) findViewById(R.id.textViewSrednyaa_stoimost_valuta_rasstoyanie______)).setText(
                getString(R.string.average_cost_per_unit_with_substitutions,
                        CurrencyUtils.getCurrencySymbol() + "/" + DistanceUtils.getDistanceSymbol()));

        final TextView odometr = findViewById(R.id.odometr);
        final TextView total_units = findViewById(R.id.tv_total_units);
        final TextView vsego_distance = findViewById(R.id.vsego_distance);
        final TextView tv_srednii_rashod = findViewById(R.id.tv_srednii_rashod);
        final TextView tv_srednii_rashod2 = findViewById(R.id.tv_srednii_rashod2);
        final ImageView iv_srednii_rashod = findViewById(R.id.iv_srednii_rashod);
        final ImageView iv_srednii_rashod2 = findViewById(R.id.iv_srednii_rashod2);
        final LinearLayout llsrednii_rashod = findViewById(R.id.ll_srednii_rashod);
        final LinearLayout llsrednii_rashod2 = findViewById(R.id.ll_srednii_rashod2);
        final TextView srednii_stoimost_km = findViewById(R.id.srednii_stoimost_km);
        final TextView tvSrednPriceLitr = findViewById(R.id.srednii_price_litr);
        final TextView vsego_potracheno_rub = findViewById(R.id.vsego_potracheno);
        final LinearLayout llAverageMonth = findViewById(R.id.ll_month_stat);
        final LinearLayout llAverageAzs = findViewById(R.id.stat_azs);

        // These running sums are filled in the month loop below. totalSrPrice adds unit prices,
        // not costs, so it only becomes meaningful once divided by the refuel count.
        BigDecimal totalUnits = BigDecimal.ZERO;
        BigDecimal totalSummaZaRazliv = BigDecimal.ZERO;
        BigDecimal totalSrPrice = BigDecimal.ZERO;
        BigDecimal totalPrice = BigDecimal.ZERO;

        List<Long> odometerValues = new ArrayList<>();
        List<BigDecimal> volumeValues = new ArrayList<>();
        // firstOdometer becomes the highest reading and firstDelta the distance covered. Both stay
        // 0 when there are no refuels.
        long firstOdometer = 0;
        long firstDelta = 0;

        List<PointForGraphFuel> listRashP = new ArrayList<>();
        List<PointForGraphFuel> listRashP2 = new ArrayList<>();

        List<RefuelEmbedded> listRef = CarRoomDB.getInstance(this).refuelDao().getAllEmbeddedOrderByOdometer(UserSettings.actualCarId, intervalDateStart, intervalDateEnd);

        if (!CollectionUtils.isEmpty(listRef)) {
            // The list comes highest reading first, so the last element is the lowest reading and
            // firstDelta is the full distance between the oldest and newest refuel.
            long lastOdometer = listRef.get(listRef.size() - 1).getRefuel().getOdometer();
            firstOdometer = listRef.get(0).getRefuel().getOdometer();
            firstDelta = firstOdometer - lastOdometer;

            // Walks from the lowest reading to the highest, so odometerValues and volumeValues grow in
            // ascending odometer order. drawGraph relies on that order for its viewport and
            // labels.
            for (int i = listRef.size() - 1; i >= 0; i--) {
                Refuel re = listRef.get(i).getRefuel();
                odometerValues.add(re.getOdometer());
                volumeValues.add(re.getVolume());
                // One point is added for each refuel after the lowest one, so listRashP and
                // listRashP2 each end up one shorter than listRef.
                if (odometerValues.size() >= 2) {
                    double litsum = 0;
                    // The window is the newest lastCount refuels in the ascending walk, from 2 up
                    // to COUNT_LAST_FOR_GRAPH.
                    int lastCount = volumeValues.size() < ActivityStatFuel.COUNT_LAST_FOR_GRAPH ? volumeValues.size() : ActivityStatFuel.COUNT_LAST_FOR_GRAPH;
                    for (int ii = volumeValues.size() - lastCount; ii < volumeValues.size(); ii++) {
                        litsum += volumeValues.get(ii).doubleValue();
                    }

                    // rach is the distance from the oldest to the newest refuel in the window.
                    // Because it is a long, the average gap added below uses integer division.
                    long rach = odometerValues.get(odometerValues.size() - 1) - odometerValues.get(odometerValues.size() - lastCount);
                    // adds the average distance between the refuels taken into account
                    rach = rach + (rach / (lastCount - 1));

                    // Example: a window at 1000, 1400 and 1800 with 30, 32 and 28 units gives
                    // litsum 90 and rach 800 + 800/2 = 1200. That yields 90*100/1200 = 7.5 per 100
                    // here, and 1200/90 ≈ 13.33 distance per unit in listRashP2.
                    listRashP.add(new PointForGraphFuel(litsum * 100 / rach, re.getCreated(), re.getOdometer()));
                    listRashP2.add(new PointForGraphFuel(rach / litsum, re.getCreated(), re.getOdometer()));
                }

            }
        }

        // Keys are "yyyy" and keep insertion order, so the year rows appear in the order refuels
        // arrive, newest odometer first. Each year row owns its months, keyed by "MM.yyyy".
        final LinkedHashMap<String, StatRow> hashMapMonthYear = new LinkedHashMap<>();
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!CollectionUtils.isEmpty(listRef)) {
            SimpleDateFormat sdfDR = new SimpleDateFormat("MM.yyyy");
            SimpleDateFormat sdfDRY = new SimpleDateFormat("yyyy");
            for (RefuelEmbedded re : listRef) {
                Refuel refuel = re.getRefuel();
                // The cost of one refuel is volume times unit price. The same amount is added to
                // the overall total, the year row and the month row.
                BigDecimal summaZaRazliv = refuel.getVolume().multiply(refuel.getPricePerVolume());
                totalUnits = totalUnits.add(refuel.getVolume());
                totalSrPrice = totalSrPrice.add(refuel.getPricePerVolume());
                totalPrice = totalPrice.add(summaZaRazliv);

                String yearLabel = sdfDRY.format(refuel.getCreated());
                String monthLabel = sdfDR.format(refuel.getCreated());
                // Year and month rows are created lazily the first time their label is seen. A
                // month always lives inside the year row of the same date, so a month key never
                // repeats across years.
                StatRow yearRow = hashMapMonthYear.get(yearLabel);
                if (yearRow == null) {
                    yearRow = new StatRow(yearLabel, "YEAR");
                    hashMapMonthYear.put(yearLabel, yearRow);
                }
                StatRow monthRow = yearRow.months.get(monthLabel);
                if (monthRow == null) {
                    monthRow = new StatRow(monthLabel, "MONTH");
                    yearRow.months.put(monthLabel, monthRow);
                }
                yearRow.price = yearRow.price.add(summaZaRazliv);
                yearRow.volume = yearRow.volume.add(refuel.getVolume());
                monthRow.price = monthRow.price.add(summaZaRazliv);
                monthRow.volume = monthRow.volume.add(refuel.getVolume());
                monthRow.count++;
                yearRow.count++;
            }
            if (hashMapMonthYear.size() > 0) {
                // Clears the placeholder content of the layout before the generated rows are
                // added.
                llAverageMonth.removeAllViews();

                for (Map.Entry<String, StatRow> me : hashMapMonthYear.entrySet()) {

                    // Each year gets a header row followed by a hidden container of month rows.
                    // Clicking the header toggles that container and swaps the expand and collapse
                    // icon.
                    final View i_listRashod = inflater.inflate(R.layout.item_stat_fuel_by_month, llAverageMonth, false);
                    final TextView tv_month_stat_date = i_listRashod.findViewById(R.id.tv_stat_month_date);
                    final TextView tv_month_stat_volume = i_listRashod.findViewById(R.id.tv_stat_month_volume);
                    final TextView tv_month_stat_price = i_listRashod.findViewById(R.id.tv_stat_month_price);
                    final TextView tv_month_stat_count = i_listRashod.findViewById(R.id.tv_stat_month_count);
                    final ImageView iv_month_stat_icon = i_listRashod.findViewById(R.id.iv_stat_month_icon);

                    tv_month_stat_price.setTypeface(null, Typeface.BOLD);

                    tv_month_stat_date.setText(me.getValue().name);
                    iv_month_stat_icon.setImageResource(R.drawable.ic_expand);
                    tv_month_stat_volume.setText(me.getValue().volume.setScale(1, BigDecimal.ROUND_HALF_UP) + " " + VolumeUtils.getVolumeSymbol());
                    tv_month_stat_price.setText(me.getValue().price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    tv_month_stat_count.setText(me.getValue().count + "");

                    llAverageMonth.addView(i_listRashod);

                    // llchild is captured by the click listener below, so each header toggles only
                    // its own months.
                    final LinearLayout llchild = new LinearLayout(this);
                    llchild.setOrientation(LinearLayout.VERTICAL);
                    llchild.setVisibility(View.GONE);

                    i_listRashod.setOnClickListener(view -> {
                        // get visibility of the container view
                        int visibility = llchild.getVisibility(); // get the current visibility

                        // check visibility when button is pressed
                        if (visibility == View.GONE) {
                            llchild.setVisibility(View.VISIBLE);
                            iv_month_stat_icon.setImageResource(R.drawable.ic_collapse);
                        } else {
                            llchild.setVisibility(View.GONE);
                            iv_month_stat_icon.setImageResource(R.drawable.ic_expand);
                        }

                    });

                    for (Map.Entry<String, StatRow> me2 : me.getValue().months.entrySet()) {
                        // Month rows are inflated with llAverageMonth as the layout parent so they
                        // get its layout params, but they are attached to llchild.
                        final View ichild_listRashod = inflater.inflate(R.layout.item_stat_fuel_by_month, llAverageMonth, false);
                        final TextView tv_month_stat_date2 = ichild_listRashod.findViewById(R.id.tv_stat_month_date);
                        final TextView tv_month_stat_volume2 = ichild_listRashod.findViewById(R.id.tv_stat_month_volume);
                        final TextView tv_month_stat_price2 = ichild_listRashod.findViewById(R.id.tv_stat_month_price);
                        final TextView tv_month_stat_count2 = ichild_listRashod.findViewById(R.id.tv_stat_month_count);
                        tv_month_stat_date2.setText(me2.getValue().name);
                        tv_month_stat_volume2.setText(me2.getValue().volume.setScale(1, BigDecimal.ROUND_HALF_UP) + " " + VolumeUtils.getVolumeSymbol());
                        tv_month_stat_price2.setText(me2.getValue().price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        tv_month_stat_count2.setText(me2.getValue().count + "");
                        llchild.addView(ichild_listRashod);
                    }
                    llAverageMonth.addView(llchild);
                }
            }
        }

        // without refuels there is nothing more to show
        if (CollectionUtils.isEmpty(listRef)) {
            return;
        }

        // firstOdometer is the highest reading in the range, so this shows the latest odometer.
        odometr.setText((firstOdometer) + " " + DistanceUtils.getDistanceSymbol());
        vsego_distance.setText(firstDelta + " " + DistanceUtils.getDistanceSymbol());
        total_units.setText(totalUnits.setScale(1, BigDecimal.ROUND_HALF_UP) + " " + VolumeUtils.getVolumeSymbol());

        //среднее расхода
        if (listRef.size() >= 3 && firstDelta >= 200) {
            iv_srednii_rashod.setVisibility(View.VISIBLE);
            iv_srednii_rashod2.setVisibility(View.VISIBLE);
            // The distance is stretched by one average gap, as in the rolling points. Example: 4
            // refuels, firstDelta 900, totalUnits 96 gives 900 + 900/3 = 1200, so 96*100/1200 =
            // 8.00 per 100.
            BigDecimal r2Rashod = new BigDecimal((totalUnits.doubleValue() * 100) / (firstDelta + firstDelta / (listRef.size() - 1)));
            // Cost per distance uses the same stretched distance. Continuing the example, a
            // totalPrice of 4800 gives 4800/1200 = 4.00 per distance unit.
            BigDecimal costPerDistance = totalPrice.divide(new BigDecimal((firstDelta + firstDelta / (listRef.size() - 1))), 2, BigDecimal.ROUND_HALF_UP);
            tv_srednii_rashod.setText(r2Rashod.setScale(2, BigDecimal.ROUND_HALF_UP) + "");//кол-во литров расходуется на 100 км пути
            tv_srednii_rashod2.setText(
                    new BigDecimal((firstDelta + firstDelta / (listRef.size() - 1)) / totalUnits.doubleValue())
                            .setScale(2, BigDecimal.ROUND_HALF_UP) + "");
            srednii_stoimost_km.setText(costPerDistance.setScale(2, BigDecimal.ROUND_HALF_UP) + " " + CurrencyUtils.getCurrencySymbol());
            // Highlights both values and makes them tappable, opening the graph of the matching
            // point list.
            if (listRashP.size() > 1) {
                tv_srednii_rashod.setTextColor(Color.rgb(102, 102, 255));
                tv_srednii_rashod2.setTextColor(Color.rgb(102, 102, 255));
                llsrednii_rashod.setOnClickListener(view -> drawGraph(listRashP));
                llsrednii_rashod2.setOnClickListener(view -> drawGraph(listRashP2));
            }
        } else {
            // Shown when there is too little data for the averages. The average fields then keep
            // their layout defaults.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Rashod_topliva))
                    .setMessage(getString(R.string.Rashod_topliva_i_stoimost_km_puti_budut_otobrajatsya_posle____, DistanceUtils.getDistanceSymbol()))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
        //средняя цена за литр
        tvSrednPriceLitr.setText(totalSrPrice.divide(new BigDecimal(listRef.size()), 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP) + " " + CurrencyUtils.getCurrencySymbol());
        //всего потрачено денег
        vsego_potracheno_rub.setText(totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP) + " " + CurrencyUtils.getCurrencySymbol());


        // Station statistics are built from every known station and fuel price entry, but only the
        // refuels in the chosen interval are counted against them.
        List<FuelPricesByStationEmbeded> stationPrices = CarRoomDB.getInstance(this).fuelPricesByStationDao().getAllEmbeded();
        final Map<FuelPricesByStationEmbeded, BigDecimal> summaByStations = new HashMap<>();
        final Map<FuelPricesByStationEmbeded, Integer> countByStation = new HashMap<>();
        final Map<FuelPricesByStationEmbeded, BigDecimal> avgByStation = new HashMap<>();
        final List<FuelPricesByStationEmbeded> keySetSorted = new ArrayList<>();
        for (FuelPricesByStationEmbeded fpe : stationPrices) {
            BigDecimal sum = BigDecimal.ZERO;
            Integer count = 0;
            BigDecimal volumeSum = BigDecimal.ZERO;
            // A refuel counts for a station when its station id equals the entry's id. Refuels
            // with a null station id are never counted.
            for (RefuelEmbedded re : listRef) {
                if (re.getRefuel().getFuelPricesByStationId() != null &&
                        re.getRefuel().getFuelPricesByStationId().equals(fpe.getFuelPricesByStation().getId())) {
                    sum = sum.add(re.getRefuel().getVolume().multiply((re.getRefuel().getPricePerVolume())));
                    volumeSum = volumeSum.add(re.getRefuel().getVolume());
                    count++;
                }
            }
            // Entries with no matching cost are dropped. The average here is weighted by volume:
            // 30 units for 45 plus 20 units for 34 gives 79/50 = 1.58.
            if (sum.compareTo(BigDecimal.ZERO) > 0) {
                summaByStations.put(fpe, sum);
                countByStation.put(fpe, count);
                avgByStation.put(fpe, sum.divide(volumeSum, 2, RoundingMode.HALF_UP));
                keySetSorted.add(fpe);
            }

        }
        // Orders stations by total cost, highest first. Every sorted key has a sum, so the
        // comparison runs on t1 then t.
        Collections.sort(keySetSorted, new Comparator<FuelPricesByStationEmbeded>() {
            @Override
            public int compare(FuelPricesByStationEmbeded t, FuelPricesByStationEmbeded t1) {
                if (summaByStations.get(t) == null || summaByStations.get(t1) == null) {
                    return -1;
                }
                return summaByStations.get(t1).compareTo(summaByStations.get(t));
            }
        });
        if (summaByStations.size() > 0) {
            llAverageAzs.removeAllViews();
            // Odd positions in the sorted list get the alternate table background, giving striped
            // rows.
            for (FuelPricesByStationEmbeded me : keySetSorted) {
                if (summaByStations.get(me) == null) continue;
                final View i_stat_fuel_item = inflater.inflate(R.layout.item_stat_fuel_azs, llAverageAzs, false);
                if (keySetSorted.indexOf(me) % 2 == 1) {
                    i_stat_fuel_item.setBackgroundColor(getResources().getColor(R.color.color_table_item));
                }
                final TextView tvStatFuelAzs = i_stat_fuel_item.findViewById(R.id.adapter_stat_fuel_item_azs);
                final TextView tvStatFuelCount = i_stat_fuel_item.findViewById(R.id.adapter_stat_fuel_item_count);
                final TextView tvStatFuelAvg = i_stat_fuel_item.findViewById(R.id.adapter_stat_fuel_item_price_sred);
                final TextView tvStatFuelSum = i_stat_fuel_item.findViewById(R.id.adapter_stat_fuel_item_summ);
                final TextView tvStatFuelType = i_stat_fuel_item.findViewById(R.id.adapter_stat_fuel_item_fuel);

                tvStatFuelAzs.setText(me.getDictionaryFuelStation().getName());
                tvStatFuelType.setText(me.getDictionaryFuelType().getName());
                tvStatFuelCount.setText(countByStation.get(me) + "");
                tvStatFuelAvg.setText(avgByStation.get(me).setScale(2, BigDecimal.ROUND_HALF_UP) + "");
                tvStatFuelSum.setText(summaByStations.get(me).setScale(2, BigDecimal.ROUND_HALF_UP) + "");


                llAverageAzs.addView(i_stat_fuel_item);


            }
        }
    }

    /**
     * Converts dp to pixels with the screen density, rounded. Example: 270 dp at density 2.0 gives
     * 540 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }


    /**
     * Draws one point per entry with the odometer on x and the consumption value on y. The caller
     * passes either listRashP or listRashP2.
     */
    void drawGraph(final List<PointForGraphFuel> listRashP) {
        final SimpleDateFormat sdfg = new SimpleDateFormat("dd.MM.yy");
        GraphView.GraphViewData[] gV = new GraphView.GraphViewData[listRashP.size()];
        String[] hD = new String[listRashP.size()];
        int yy = 0;
        // minR and maxR become the y-axis bounds, so the curve fills the chart height. With the
        // sentinels shown, maxR only rises above 0 for positive values.
        Double minR = Double.MAX_VALUE;
        Double maxR = 0D;
        for (PointForGraphFuel pR : listRashP) {
            if (pR.rashod < minR) {
                minR = pR.rashod;
            }
            if (pR.rashod > maxR) {
                maxR = pR.rashod;
            }
            hD[yy] = sdfg.format(pR.date);
            gV[yy] = new GraphView.GraphViewData(pR.odometr, pR.getRashod());
            yy++;
        }
        GraphViewSeries gS = new GraphViewSeries(gV);
        GraphView graphView = new LineGraphView(this, "");

        graphView.addSeries(gS);
        graphView.setScalable(true);//масштабируемость
        graphView.setManualYAxisBounds(maxR, minR);
        // The view starts at x 0 and is sized to the odometer span of the points, capped at 5000.
        // This means a long history is shown one section at a time, and scrollToEnd below moves to
        // the newest part.
        graphView.setViewPort(0, (listRashP.get(listRashP.size() - 1).odometr - listRashP.get(0).odometr)
                >= 5000 ? 5000 : (listRashP.get(listRashP.size() - 1).odometr - listRashP.get(0).odometr));


        graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
        graphView.getGraphViewStyle().setTextSize(16);
        graphView.getGraphViewStyle().setNumHorizontalLabels(5);
        graphView.getGraphViewStyle().setNumVerticalLabels(5);
        graphView.setScrollable(true);

        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                // Example: for an x label at odometer 1500 with points at 1400 and 1800, the label
                // is the date of the 1800 point, the first point at or beyond the value. Beyond
                // the last point the formatter returns null.
                if (isValueX) { // x selection (date by odometer)
                    Date cD = listRashP.get(0).date;
                    for (PointForGraphFuel pR : listRashP) {
                        cD = pR.date;
                        if (pR.odometr >= value) {
                            return sdfg.format(cD);
                        }
                    }
                } else { // y selection (consumption)
                    // Formats consumption with two decimals using the default locale.
                    return String.format("%.2f", value);
                }
                return null;
            }
        });
        graphView.scrollToEnd();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View graph = inflater.inflate(R.layout.dialog_graph, null);

        LinearLayout ll = graph.findViewById(R.id.ll_graph);
        ll.addView(graphView);

        AlertDialog dG = new AlertDialog.Builder(this)
                .setView(ll)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dG.show();
        // Width and height are set on the dialog's window after show(). The window fills the
        // screen width and has a fixed height of 270 dp.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dG.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = dpToPx(270);
        dG.getWindow().setAttributes(lp);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The interval menu appears only when the car has at least two refuels. chooseDateInterval
        // depends on this, because it reads the first and last refuel dates without checking for
        // an empty list.
        if (CarRoomDB.getInstance(this).refuelDao().getCount(UserSettings.actualCarId) >= 2) {
            getMenuInflater().inflate(R.menu.menu_dates, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // After opening the chooser, control falls through to the superclass handler.
            case R.id.action_dates:
                chooseDateInterval();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void chooseDateInterval() {
        // Uses all of the car's refuels, not only those in the current interval, so the calendar
        // always covers the car's full history.
        List<Refuel> allOrdered = CarRoomDB.getInstance(this).refuelDao().getAllOrderByOdometer(UserSettings.actualCarId);

        // Dates are cut to midnight so the decorator can match them against calendar cell dates
        // with equals.
        final List<Date> allDates = new ArrayList<>();
        for (Refuel refuel : allOrdered) {
            allDates.add(getDateWithoutTimeUsingCalendar(refuel.getCreated()));
        }

        // The list is highest odometer first, so its last element is the earliest refuel and its
        // first element the latest.
        Date carBeginDate = atStartOfDay(allDates.get(allDates.size() - 1));
        Date carEndDate = atEndOfDay(allDates.get(0));
        // With no interval yet, the whole history is preselected.
        if (intervalDateStart == null || intervalDateEnd == null) {
            intervalDateStart = carBeginDate;
            intervalDateEnd = carEndDate;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewDialog = inflater.inflate(R.layout.dialog_dates_interval, null);
        final CalendarPickerView calendar = viewDialog.findViewById(R.id.calendar_view);
        // The range runs from the start of the first refuel day to one day past the end of the
        // last refuel day. Selection is in range mode, starting from the current interval.
        calendar.init(carBeginDate, addOneDay(carEndDate)
                , new SimpleDateFormat("MMM yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(Arrays.asList(intervalDateStart, intervalDateEnd));

        calendar.setDecorators(Arrays.asList(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                // Selectable days that had a refuel get a filled circle. All other cells have any
                // background cleared, since reused cells may carry an old one.
                if (cellView.isSelectable()) {
                    cellView.getDayOfMonthTextView().setBackgroundResource(
                            allDates.contains(date) ? R.drawable.shape_circle_primary : 0);
                } else {
                    cellView.getDayOfMonthTextView().setBackgroundResource(0);
                }
            }
        }));

        final Activity me = this;
        new AlertDialog.Builder(this)
                .setView(viewDialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A range needs at least two selected dates. With a single tap
                                // nothing happens and the dialog simply closes.
                                List<Date> selectedDates = calendar.getSelectedDates();
                                if (selectedDates.size() >= 2) {
                                    // The activity is restarted instead of refreshed: onCreate
                                    // does all the loading. The first day is widened to its start
                                    // and the last day to its end.
                                    finish();
                                    Intent intent = new Intent(me, ActivityStatFuel.class);
                                    intent.putExtra("intervalDateStart", atStartOfDay(selectedDates.get(0)));
                                    intent.putExtra("intervalDateEnd", atEndOfDay(selectedDates.get(selectedDates.size() - 1)));
                                    startActivity(intent);
                                    // Removes the transition animation, so the restart looks like
                                    // an in-place update.
                                    overridePendingTransition(0, 0);
                                }
                            }
                        }
                ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setNeutralButton(R.string.by_default, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Restarts without extras, so both interval fields stay null and the default view
                // is shown.
                finish();
                Intent intent = new Intent(me, ActivityStatFuel.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
        )
                .create().show();
    }

    /**
     * Gives the same result as atStartOfDay: the same date at midnight in the default time zone.
     */
    private Date getDateWithoutTimeUsingCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Moves a date to the last millisecond of its day, so an interval ending on this date includes
     * every refuel made that day.
     */
    public Date atEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public Date atStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Adds one calendar day in the default time zone. The time of day stays unchanged.
     */
    private Date addOneDay(Date endDate) {
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        endCal.add(Calendar.DATE, 1);
        return endCal.getTime();
    }

    /**
     * One row of the year and month table, holding the summed cost, volume and refuel count. Only
     * year rows fill months. Month rows leave it empty.
     */
    class StatRow {
        String name;
        BigDecimal volume = BigDecimal.ZERO;
        BigDecimal price = BigDecimal.ZERO;
        int count = 0;
        String type;//YEAR-MONTH
        LinkedHashMap<String, StatRow> months = new LinkedHashMap<>();

        public StatRow(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }
}
