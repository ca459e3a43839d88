/*
 * Stand-in for the range date picker's CalendarCellView: one day of a month, holding the day
 * number text; selectable when the day lies inside the picker's date range.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CalendarCellView extends FrameLayout {
    private final TextView dayOfMonthTextView;
    private boolean selectable;

    public CalendarCellView(Context context) {
        super(context);
        dayOfMonthTextView = new TextView(context);
        dayOfMonthTextView.setGravity(Gravity.CENTER);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        addView(dayOfMonthTextView, new LayoutParams(size, size, Gravity.CENTER));
    }

    public TextView getDayOfMonthTextView() {
        return dayOfMonthTextView;
    }

    public boolean isSelectable() {
        return selectable;
    }

    void setSelectable(boolean selectable) {
        this.selectable = selectable;
        setEnabled(selectable);
        dayOfMonthTextView.setAlpha(selectable ? 1f : 0.3f);
    }
}
