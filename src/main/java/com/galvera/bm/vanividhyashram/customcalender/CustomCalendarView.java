/*
 * Draws a month calendar in code: the constructor lays out the header and an empty container for
 * the weeks, and refreshCalendar clears and refills that container for the month of a given date.
 * The PREV and NEXT controls shift the stored month by one, redraw through refreshCalendar and
 * then report the new month to the listener. refreshCalendar must run once before a control is
 * tapped, since month is null until then. The setters take effect at the next refresh.
 */
package com.galvera.bm.vanividhyashram.customcalender;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.utils.StaticValues;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month grid: a header with the month's title between previous and next controls, a row of week
 * day names and one row per week. Days listed in StaticValues.eventDates ("yyyy-MM-dd") are marked.
 */
public class CustomCalendarView extends LinearLayout {

    private TextView title;
    private LinearLayout weeks;
    /**
     * The 1st of the month on show; the controls shift it in place.
     */
    private Calendar month;
    /**
     * A Calendar.DAY_OF_WEEK value for the first column.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private CalendarListener calendarListener;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(control("PREV", -1));
        title = cell(null);
        title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        title.setTextSize(18);
        header.addView(title);
        header.addView(control("NEXT", 1));
        addView(header);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * Shows the month of the given day.
     */
    public void refreshCalendar(Calendar calendar) {
        // Cloned so that moving to the 1st leaves the caller's Calendar untouched.
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        weeks.removeAllViews();

        // the grid starts on the first day of the week on or before the 1st
        Calendar day = (Calendar) month.clone();
        // Steps back (weekday of the 1st - firstDayOfWeek + 7) % 7 days; a 1st on Wednesday (4)
        // with Sunday (1) first gives (4 - 1 + 7) % 7 = 3, back to the Sunday before. The + 7
        // keeps the value non-negative when firstDayOfWeek falls later in the week than the 1st.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        LinearLayout row = new LinearLayout(getContext());
        // The name row starts on the grid's first day, so it follows firstDayOfWeek.
        for (int i = 0; i < 7; i++) {
            row.addView(cell(new SimpleDateFormat("EEE", Locale.getDefault()).format(day.getTime())));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        weeks.addView(row);
        // Undoes the seven steps of the name row so the day rows start again at the grid's first
        // day.
        day.add(Calendar.DAY_OF_MONTH, -7);
        Calendar nextMonth = (Calendar) month.clone();
        nextMonth.add(Calendar.MONTH, 1);
        SimpleDateFormat eventFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A row is added while its first day is before the next month's 1st, so the last row may
        // run into the next month; every row holds seven days.
        while (day.before(nextMonth)) {
            row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                TextView dayView = cell(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
                // Each cell keeps its own copy because day keeps moving; a click reports this
                // copy's date.
                final Calendar date = (Calendar) day.clone();
                // Comparing only the month works because the grid spans at most the previous,
                // current and next months.
                if (date.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                    dayView.setTextColor(Color.LTGRAY);
                    // INVISIBLE rather than GONE keeps the cell's share of the row, so the columns
                    // stay aligned.
                    dayView.setVisibility(showOverflowDate ? VISIBLE : INVISIBLE);
                }
                // The yyyy-MM-dd pattern matches the strings in eventDates.
                if (StaticValues.eventDates.contains(eventFormat.format(date.getTime()))) {
                    dayView.setBackgroundColor(Color.parseColor("#FF4081"));
                }
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (calendarListener != null) {
                            calendarListener.onDateSelected(date.getTime());
                        }
                    }
                });
                row.addView(dayView);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.addView(row);
        }
    }

    private TextView control(String text, final int months) {
        TextView control = cell(text);
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // month changes in place before the redraw; refreshCalendar clones it, so the
                // listener gets the 1st of the new month.
                month.add(Calendar.MONTH, months);
                refreshCalendar(month);
                if (calendarListener != null) {
                    calendarListener.onMonthChanged(month.getTime());
                }
            }
        });
        return control;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        // Width 0 with weight 1 splits a row equally among its cells; the title takes weight 3.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        cell.setTextColor(Color.WHITE);
        cell.setText(text);
        return cell;
    }
}
