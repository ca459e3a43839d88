/*
 * Stand-in for the range date picker's CalendarCellDecorator: called for every day cell with its
 * date (at midnight) each time the picker draws its cells.
 */
package com.savvi.rangedatepicker;

import java.util.Date;

public interface CalendarCellDecorator {
    void decorate(CalendarCellView cellView, Date date);
}
