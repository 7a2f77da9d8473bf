/*
 * Shows a month calendar above a list of events read from the local calendar_tb table, and opens a
 * detail dialog when a list row is tapped. Creating the view loads the current month, and the
 * calendar listener then reloads the list for a tapped day or for a newly shown month. The
 * selected date, month and year, the event lists, the adapter and the list view are all static.
 * That lets loadListData be called without an instance, but it depends on onCreateView having set
 * listView first. Each load also rebuilds StaticValues.eventDates from every start and end date in
 * the table.
 */
package com.galvera.bm.vanividhyashram.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.adapter.CalenderListAdapter;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.customcalender.CalendarListener;
import com.galvera.bm.vanividhyashram.customcalender.CustomCalendarView;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.NonScrollListView;
import com.galvera.bm.vanividhyashram.utils.StaticValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.landerix.CalendarBean;

public class CalendarFragment extends Fragment {

    /**
     * Reassigned by every loadListData call; the listeners in onCreateView read this field after
     * the reload, so they notify the adapter that was just attached.
     */
    public static CalenderListAdapter calenderListAdapter;
    CustomCalendarView calendarView;
    static NonScrollListView listView;
    /**
     * Cleared and refilled together with calendarBeen on each load, by parsing the same query
     * result a second time.
     */
    public static ArrayList<CalendarBean> tempCalendarBeen = new ArrayList<>();
    static String TAG = "CalendarFragment";
    /**
     * Query keys kept between loads: selectedDate is yyyy-MM-dd, selectedMonth the two-digit month
     * and selectedYear the four-digit year; month loads combine the last two.
     */
    public static String selectedDate = "";
    public static String selectedMonth = "";
    public static String selectedYear = "";
    /**
     * Backs the list adapter, so a row position in the list is also an index into this list, which
     * showDetailDialog relies on.
     */
    public static ArrayList<CalendarBean> calendarBeen = new ArrayList<>();
    static String[] whereArgs;
    static CalendarFragment calendarFragment;
    static String retCalDBStr = null;

    /**
     * Creates the shared fragment on the first call and returns that same object on every later
     * call.
     */
    public static CalendarFragment getInstance() {
        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
        }
        return calendarFragment;
    }

    public CalendarFragment() {

        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        calendarView = (CustomCalendarView) v.findViewById(R.id.calendar_view);
        // listView must be assigned before loadListData runs below, because loadListData attaches
        // its new adapter to this static field.
        listView = (NonScrollListView) v.findViewById(R.id.listview);
        // If resolving the primary color throws, the calendar falls back to a white background.
        try {
            calendarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } catch (Exception e) {
            calendarView.setBackgroundColor(Color.WHITE);
        }
        // Starts on today, and the first load is a month load, so the list opens with every event
        // whose start_date lies in the current month.
        selectedDate = DatePickerUtil.getCurrentDateOnly();
        selectedMonth = DatePickerUtil.getCurrentMonth();
        selectedYear = DatePickerUtil.getCurrentYear();
        loadListData(getActivity(), selectedMonth, true);
        listView.clearFocus();

        // Weeks start on Monday and days from neighbouring months are hidden; refreshCalendar then
        // draws the month containing the current time.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        calendarView.refreshCalendar(calendar);

        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                // A tapped day switches the list to day mode with a yyyy-MM-dd string;
                // selectedMonth is left unchanged.
                selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                selectedYear = new SimpleDateFormat("yyyy").format(date);
                loadListData(getActivity(), selectedDate, false);
                calenderListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMonthChanged(Date date) {
                // Paging the calendar switches back to month mode for the newly shown month and
                // year.
                selectedMonth = new SimpleDateFormat("MM").format(date);
                selectedYear = new SimpleDateFormat("yyyy").format(date);
                loadListData(getActivity(), selectedMonth, true);
                if (calenderListAdapter != null) {
                    calenderListAdapter.notifyDataSetChanged();
                }
            }
        });

        // The tapped position is passed straight through as an index into calendarBeen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetailDialog(position);
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Fragment Demo", "Fragment_One onCreate()");
    }

    /**
     * Builds a full-screen styled dialog for the event at position in calendarBeen, with title,
     * description and a start-to-end date line converted from yyyy-MM-dd. Type "TBL" gets a blue
     * heading and a visible start-to-end time line, and every other type gets a green heading and
     * no time line. The OK handler is empty, so tapping it only dismisses the dialog.
     */
    @SuppressLint("InflateParams")
    private void showDetailDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), R.style.full_screen_dialog));
        View v = getActivity().getLayoutInflater().inflate(R.layout.calender_list_dialog, null);
        TextView heading = (TextView) v.findViewById(R.id.heading);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView sub_title = (TextView) v.findViewById(R.id.sub_title);
        TextView duration = (TextView) v.findViewById(R.id.duration);
        TextView time = (TextView) v.findViewById(R.id.time);
        title.setText(calendarBeen.get(position).getTitle());
        sub_title.setText(calendarBeen.get(position).getDescription());
        duration.setText(DatePickerUtil.convertDateAndTime("yyyy-MM-dd",
                calendarBeen.get(position).getStart_date()) + " to " +
                DatePickerUtil.convertDateAndTime("yyyy-MM-dd", calendarBeen.get(position).getEnd_date()));

        if (calendarBeen.get(position).getType().equals("TBL")) {
            heading.setBackgroundColor(Color.parseColor(getDarkColor("TBL")));
            time.setVisibility(View.VISIBLE);
            time.setText(calendarBeen.get(position).getStart_time() + " to " +
                    calendarBeen.get(position).getEnd_time());
        } else {
            time.setVisibility(View.GONE);
            heading.setBackgroundColor(Color.parseColor(getDarkColor(calendarBeen.get(position).getType())));
        }

        builder.setView(v);
        builder.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Maps an event type to its heading color: "TBL" gives "#2196f3", and any other type,
     * including an unknown one, gives "#4caf50"; a null type throws NullPointerException.
     */
    public String getDarkColor(String type) {
        String color = "#4caf50";
        if (type.equals("TBL")) {
            color = "#2196f3";
        }
        return color;
    }

    /**
     * Replaces the event list for one day or one month and re-attaches it to the list view. In
     * month mode the date argument is not read: the filter is selectedMonth followed by
     * selectedYear, matched against strftime('%m%Y', start_date), so month "07" and year "YYYY"
     * give "07YYYY". In day mode date is bound twice, keeping events whose start_date is on or
     * before it and whose end_date is on or after it. This works as plain string comparison
     * because both sides are yyyy-MM-dd.
     */
    public static void loadListData(Activity activity, String date, boolean isMonth) {
        // Both lists are cleared first, so a null or blank query result leaves the list empty
        // instead of showing the previous selection.
        calendarBeen.clear();
        tempCalendarBeen.clear();
        Log.d(TAG, "selected date : " + selectedDate);
        Log.d(TAG, "selected month : " + selectedMonth);
        Log.d(TAG, "selected year : " + selectedYear);
        if (isMonth) {
            Log.d(TAG, "selectedMonth+selectedYear : " + selectedMonth + selectedYear);
            whereArgs = new String[]{selectedMonth + selectedYear};
            retCalDBStr = DBHandler.selectHandler("calendar_tb", null,
                    "select * from calendar_tb " +
                            "where strftime('%m%Y', start_date) = ?", whereArgs, "RAW", false, false, false, activity);
            Log.d(TAG, "CALENDAR BASED ON MONTH : " + retCalDBStr);
        } else {
            whereArgs = new String[]{date, date};
            retCalDBStr = DBHandler.selectHandler("calendar_tb", null,
                    "select * from calendar_tb " +
                            "where (start_date<=? and end_date>=?)", whereArgs, "RAW", false, false, false, activity);
            Log.d(TAG, "CALENDAR BASED ON DAY : " + retCalDBStr);
        }
        if (retCalDBStr != null && retCalDBStr.trim().length() > 0) {
            calendarBeen.addAll(Converter.convertJsonToArrayListOfCalendarBean(retCalDBStr));
            tempCalendarBeen.addAll(Converter.convertJsonToArrayListOfCalendarBean(retCalDBStr));
            Log.d(TAG, "calendarBeen size : " + calendarBeen.size());
        }

        // The marker dates do not depend on date or isMonth; they are rebuilt from the whole table
        // on every load.
        getAllEventsDateFromCalenterTB(activity);

        // A fresh adapter over calendarBeen is created and attached on each call, so other code
        // must re-read calenderListAdapter after a load.
        calenderListAdapter = new CalenderListAdapter(activity, calendarBeen);
        listView.setAdapter(calenderListAdapter);
        calenderListAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds StaticValues.eventDates from every row of calendar_tb. The start_date column and
     * then the end_date column are each fetched as one comma-separated string, split, and each
     * part normalised by getDateOnlyForCalendar. Only the two end points of each event are added,
     * not the days between them. An exception ends the method quietly, leaving eventDates with
     * only what was added before it.
     */
    public static void getAllEventsDateFromCalenterTB(Context context) {
        try {
            StaticValues.eventDates.clear();

            String startDateStr = "", endDateStr = "";
            ArrayList<String> startDates = new ArrayList<>();
            ArrayList<String> endDates = new ArrayList<>();
            ArrayList<String> rangeDates = new ArrayList<>();
            ArrayList<String> allDates = new ArrayList<>();

            startDateStr = DBHandler.selectHandler("calendar_tb", null,
                    "select start_date from calendar_tb", null, "RAW", false, false, true, context);
            // A null result skips that column only; the end_date column is still read.
            if (startDateStr != null) {
                startDates = new ArrayList<>(Arrays.asList(startDateStr.split(",")));
                for (String startDate : startDates) {
                    allDates.add(DatePickerUtil.getDateOnlyForCalendar(startDate));
                }
            }

            endDateStr = DBHandler.selectHandler("calendar_tb", null,
                    "select end_date from calendar_tb", null, "RAW", false, false, true, context);
            if (endDateStr != null) {
                endDates = new ArrayList<>(Arrays.asList(endDateStr.split(",")));
                for (String endDate : endDates) {
                    allDates.add(DatePickerUtil.getDateOnlyForCalendar(endDate));
                }
            }

            StaticValues.eventDates.addAll(rangeDates);
            StaticValues.eventDates.addAll(allDates);
        } catch (Exception e) {
        }
    }
}
