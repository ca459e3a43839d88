/*
 * Stand-in for the range date picker's CalendarPickerView: a scrolling list of months from the
 * minimum date (inclusive) to the maximum date (exclusive), one cell per day. In RANGE mode the
 * first tap starts a range and the next tap on a later day ends it; getSelectedDates gives every
 * day of the range.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends ScrollView {

    public enum SelectionMode {SINGLE, MULTIPLE, RANGE}

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }

        /**
         * This stub accepts any number of dates in every mode, while the library throws
         * IllegalArgumentException for more than one date in SINGLE mode or more than two in RANGE
         * mode.
         */
        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            for (Date date : dates) {
                select(date);
            }
            return this;
        }
    }

    private final LinearLayout months;
    private final List<CalendarCellView> cells = new ArrayList<>();
    private final List<Date> cellDates = new ArrayList<>();
    private List<CalendarCellDecorator> decorators = new ArrayList<>();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Date minDate, maxDate;
    private SimpleDateFormat monthFormat;
    private Date rangeStart, rangeEnd;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months);
    }

    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthNameFormat) {
        // A null minDate or maxDate fails here with a NullPointerException in this stub, while the
        // library's init checks both for null first and throws IllegalArgumentException.
        if (!minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate");
        }
        this.minDate = dayOf(minDate);
        this.maxDate = maxDate;
        this.monthFormat = monthNameFormat;
        rangeStart = rangeEnd = null;
        build();
        return new FluentInitializer();
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators;
        refresh();
    }

    public List<Date> getSelectedDates() {
        List<Date> selected = new ArrayList<>();
        if (rangeStart == null) {
            return selected;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(rangeStart);
        Date last = rangeEnd == null ? rangeStart : rangeEnd;
        while (!c.getTime().after(last)) {
            selected.add(c.getTime());
            c.add(Calendar.DATE, 1);
        }
        return selected;
    }

    private static Date dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private boolean inRange(Date day) {
        return !day.before(minDate) && day.before(maxDate);
    }

    private void select(Date date) {
        Date day = dayOf(date);
        if (!inRange(day)) {
            throw new IllegalArgumentException("Selected date must be between minDate and maxDate: " + date);
        }
        // MULTIPLE mode acts like SINGLE in this stub, so each tap replaces the selection, while
        // the library keeps every tapped day selected until it is tapped again.
        if (selectionMode == SelectionMode.RANGE && rangeStart != null && rangeEnd == null && day.after(rangeStart)) {
            rangeEnd = day;
        } else {
            rangeStart = day;
            rangeEnd = null;
        }
        refresh();
    }

    private void build() {
        months.removeAllViews();
        cells.clear();
        cellDates.clear();
        if (minDate == null) {
            return;
        }
        Context context = getContext();
        Calendar month = Calendar.getInstance();
        month.setTime(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxDate)) {
            TextView title = new TextView(context);
            title.setText(monthFormat.format(month.getTime()));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 8);
            months.addView(title);

            Calendar day = (Calendar) month.clone();
            int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            LinearLayout week = null;
            int column = 0;
            for (int i = 0; i < lead + month.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                if (column == 0) {
                    week = new LinearLayout(context);
                    months.addView(week);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (i < lead) {
                    week.addView(new TextView(context), lp);
                } else {
                    final Date date = day.getTime();
                    CalendarCellView cell = new CalendarCellView(context);
                    cell.getDayOfMonthTextView().setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                    cell.setSelectable(inRange(date));
                    cell.setOnClickListener(v -> select(date));
                    cells.add(cell);
                    cellDates.add(date);
                    week.addView(cell, lp);
                    day.add(Calendar.DATE, 1);
                }
                column = (column + 1) % 7;
            }
            for (; column != 0; column = (column + 1) % 7) {
                week.addView(new TextView(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            month.add(Calendar.MONTH, 1);
        }
        refresh();
    }

    private void refresh() {
        Date last = rangeEnd == null ? rangeStart : rangeEnd;
        for (int i = 0; i < cells.size(); i++) {
            Date date = cellDates.get(i);
            boolean selected = rangeStart != null && !date.before(rangeStart) && !date.after(last);
            cells.get(i).setBackgroundColor(selected ? Color.rgb(187, 222, 251) : Color.TRANSPARENT);
            for (CalendarCellDecorator decorator : decorators) {
                decorator.decorate(cells.get(i), date);
            }
        }
    }
}
