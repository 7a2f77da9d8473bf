/*
 * Callback for a calendar view: reports selected dates and month changes.
 */
package com.galvera.bm.vanividhyashram.customcalender;

import java.util.Date;

public interface CalendarListener {
    void onDateSelected(Date date);
    void onMonthChanged(Date date);
}
