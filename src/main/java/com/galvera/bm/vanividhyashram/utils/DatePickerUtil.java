/*
 * Static helpers that read the current date and time and convert date strings between the app's
 * patterns: "yyyy-MM-dd", "yyyy/MM/dd", "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss" and "HH:mm:ss". Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads, and all parsing
 * uses the device's default time zone. Most string converters return their input unchanged when it
 * fails to parse, while the Date-returning ones fall back to null or to the current moment.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The lint warning about SimpleDateFormat without a locale is suppressed for the whole class;
 * formats built without a Locale follow the device default, which affects month names.
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerUtil {

    static String TAG = DatePickerUtil.class.getSimpleName();

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateOnly() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Formatting then re-parsing today's date drops the time of day, so at 14:30 the result is
     * today at 00:00 local time; if that fails, the untruncated current moment is returned.
     */
    public static Date getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        Date datePartOnly = new Date();

        try {

            datePartOnly = dateFormat.parse(dateFormat.format(date));
        } catch (Exception e) {
            Log.e("DatePicker ", e.toString());
        }

        return datePartOnly;
    }


    /**
     * Input "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd", e.g. "2015-12-17 13:21:41" gives
     * "2015-12-17". Input that fails to parse, such as a date without its time, is returned unchanged.
     */
    public static String getFormattedCalendarDate(String date) {
        Log.d(TAG, "getFormattedDate : date : " + date);


        // SimpleDateFormat.parse reads from the start and ignores trailing text, so "2015-12-17
        // 13:21:41.0" also parses; only a prefix that misses the pattern throws.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date parsed = null;
        try {
            parsed = inputFormat.parse(date);
            Log.d(TAG, "getFormattedDate date string : " + outputFormat.format(parsed));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsed == null ? date : outputFormat.format(parsed);

    }

    /**
     * Input "dd/MM/yyyy" becomes "yyyy-MM-dd", e.g. "05/01/2016" gives "2016-01-05". Input that
     * fails to parse is returned unchanged.
     */
    public static String getFormattedLeaveDate(String date) {
        Log.d(TAG, "getFormattedDate : date : " + date);


        // Parsing is lenient by default, so out-of-range parts roll over: "32/01/2016" becomes
        // "2016-02-01".
        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parsed = null;
        try {
            parsed = inputFormat.parse(date);
            Log.d(TAG, "getFormattedDate date string : " + outputFormat.format(parsed));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsed == null ? date : outputFormat.format(parsed);

    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentYearOnly() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }


    @SuppressLint("SimpleDateFormat")
    public static String getYesterDayDateOnly() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // add rolls over months and years, so on 2016-03-01 this gives "2016-02-29".
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    public static String getCurrentTime() {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static Date convertStringIntoDate(String strDate) {
        Date date1 = null;
        // Uses slashes, unlike the dashed helpers; "2016-01-05" fails here and null is returned.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        try {
            date1 = formatter.parse(strDate);
        } catch (Exception e) {
            Log.e(TAG, "convertStringIntoDate exp : " + e.toString());
        }

        return date1;
    }


    public static String addDateToStringDate(String strDate, int dayCount) {
        String dt = strDate;  // Start date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dt));
        } catch (Exception e) {
            Date t = new Date();
            String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(t);
            Log.e(TAG, "addDateToStringDate exp : " + e.toString() + "\n And so loading from current date : " + todayStr);
            // On a bad start date today's date is returned and dayCount is not applied.
            return todayStr;
        }
        // For example "2016-01-30" plus 3 gives "2016-02-02"; a negative dayCount moves back.
        c.add(Calendar.DATE, dayCount);

        String newDate = sdf.format(new Date(c.getTimeInMillis()));

        return newDate;
    }


    public static int daysBetween(Long l1, Long l2) {
        // Integer division truncates toward zero: a gap of 47 hours gives 1, and l2 earlier than
        // l1 gives a negative count. The divisor 86,400,000 fits in an int.
        int days = (int) ((l2 - l1) / (1000 * 60 * 60 * 24));

        return days;
    }

    /**
     * Returns the epoch milliseconds of local midnight for a "yyyy/MM/dd" date, or 0 when it
     * cannot be parsed.
     */
    public static long convertDateToMilliseconds(String date) {
        long timeInMilliseconds = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date mDate = null;
        try {
            mDate = formatter.parse(date);
            timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    /**
     * d starts as the current moment, so an unparseable sessionStart yields now, with its time of
     * day, instead of null.
     */
    public static Date convertDateformat(String sessionStart) {
        Date d = new Date();
        try {


            SimpleDateFormat input = new SimpleDateFormat("yyyy/MM/dd");

            d = input.parse(sessionStart);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        System.out.println(" --- date format d : " + d);

        return d;
    }

    /**
     * Same parse and fallback as convertDateformat: "yyyy/MM/dd" text becomes local midnight, and
     * anything else gives the current moment.
     */
    public static Date convertDateToDisplayDate(String displayDate) {
        Date d = new Date();
        try {


            SimpleDateFormat input = new SimpleDateFormat("yyyy/MM/dd");

            d = input.parse(displayDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        System.out.println(" --- date format d : " + d);

        return d;
    }

    /**
     * 24-hour input: "00:30:00" gives "12:30 AM", "12:30:00" gives "12:30 PM", "09:15:00" gives
     * "9:15 AM" and "13:05:00" gives "1:05 PM". Input that fails to parse is returned unchanged.
     */
    public static String show12HoursTime(String time) {
        String displayValue = time;
        try {
            //Date/time pattern of input date
            DateFormat df = new SimpleDateFormat("HH:mm:ss");

            //Date/time pattern of desired output date
            DateFormat outputformat = new SimpleDateFormat("h:mm");

            //Conversion of input String to date
            Date date = df.parse(displayValue);
            //old date format to new date format
            displayValue = outputformat.format(date).toLowerCase();

            // The parsed time falls on 1 Jan 1970 in the default zone, and getHours reads it in
            // that same zone, so hours is the input's hour from 0 to 23.
            int hours = date.getHours();

            if (hours >= 12)
                displayValue = displayValue + " PM";
            else
                displayValue = displayValue + " AM";

        } catch (Exception e) {

        }
        return displayValue;

    }


    /**
     * inputPattern describes dateTime, and the result is "dd MMM yyyy" with English month names,
     * e.g. pattern "yyyy-MM-dd" and "2016-01-05" give "05 Jan 2016". Unparseable text comes back
     * unchanged, and an invalid pattern makes the constructor throw IllegalArgumentException.
     */
    public static String convertDateAndTime(String inputPattern, String dateTime) {

        String outputPattern = "dd MMM yyyy";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);


        Date date = null;
        String result = dateTime;


        try {
            date = inputFormat.parse(result);
            result = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


    /*****
     *
     * dateTime may carry a trailing time part, e.g. 2015-12-17 13:21:41
     */
    public static  String getDateOnlyForCalendar(String dateTime) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The time part is skipped as trailing text, so "2015-12-17 13:21:41" becomes
            // "2015-12-17"; lenient parsing also turns "2015-12-32" into "2016-01-01".
            Date date = dateFormat.parse(dateTime);
            dateTime = dateFormat.format(date).toLowerCase();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Turns "yyyy/MM/dd" into "dd/MM/yyyy", e.g. "2016/01/05" gives "05/01/2016"; text that does
     * not parse is returned as given.
     */
    public static String getDateOnly(String dateTime) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = dateFormat.parse(dateTime);
            dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dateTime = dateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Pairs last year with this year, e.g. any day in 2016 gives "2015-2016"; the month is not
     * considered.
     */
    public static String getAcademicYear() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        String mFullYear = "";
        String mCurrentYear = Integer.toString(year);
        now.add(Calendar.YEAR, -1);
        int lastYear = now.get(Calendar.YEAR);
        String mLastYear = Integer.toString(lastYear);
        mFullYear = mLastYear + "-" + mCurrentYear;
        return mFullYear;
    }

    public static String getCurrentMonth() {
        Calendar now = Calendar.getInstance();
        String mCurrentMonth = "";

        // Calendar.MONTH is zero-based; pad months 1-9 to two digits
        if (now.get(Calendar.MONTH) < 9) {
            // For example March is MONTH 2, giving "03", and November is 10, giving "11".
            mCurrentMonth = "0" + Integer.toString(now.get(Calendar.MONTH) + 1);
        } else {
            mCurrentMonth = Integer.toString(now.get(Calendar.MONTH) + 1);
        }
        return mCurrentMonth;
    }

    public static String getCurrentYear() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        String mCurrentYear = Integer.toString(year);

        return mCurrentYear;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDayWithTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * True only when leaveDate is strictly before today; a leave dated today or later is not
     * expired. Both values are midnight dates from the same pattern, so the comparison is by day.
     */
    public static boolean leaveIsExpired(String leaveDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = dateFormat.parse(leaveDate);
            toDate = dateFormat.parse(DatePickerUtil.getCurrentDateOnly());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (fromDate.equals(toDate)) {
            return false;
        } else if (fromDate.before(toDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With type "M" the result is the month name's first three letters in upper case from the
     * default locale, e.g. "2016-01-05" gives "JAN". Any other type gives the unpadded day, "5",
     * and any failure returns the empty string.
     */
    public static String getMonthorDateFromDate(String date, String type) {
        String result = "";
        try {
            Date parsed = null;

            parsed = new SimpleDateFormat("yyyy-MM-dd").parse(date);


            Calendar c = Calendar.getInstance();
            c.setTime(parsed);

            if (type.equals("M")) {
                int month = c.get(Calendar.MONTH);
                DateFormatSymbols months = new DateFormatSymbols();
                String monthName = months.getMonths()[month].substring(0, 3).toUpperCase();
                result = monthName;

            } else {
                int day = c.get(Calendar.DAY_OF_MONTH);
                result = day + "";
            }

        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Counts the days from the later of the created date and today up to the expiry date, rounded.
     * With created 2016-01-01 and expiry 2016-01-10, today 2016-01-05 gives 5 and today 2015-12-30
     * gives 9. An expiry before that start gives a negative count.
     */
    public static int get_count_of_days(String Created_date_String, String Expire_date_String) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date Created_convertedDate = null, Expire_CovertedDate = null, todayWithZeroTime = null;
        try {

            Created_convertedDate = dateFormat.parse(Created_date_String);
            Expire_CovertedDate = dateFormat.parse(Expire_date_String);

            Date today = new Date();

            todayWithZeroTime = dateFormat.parse(dateFormat.format(today));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        int cYear = 0, cMonth = 0, cDay = 0;
        if (Created_convertedDate.after(todayWithZeroTime)) {

            Calendar c = Calendar.getInstance();
            c.setTime(Created_convertedDate);
            cYear = c.get(Calendar.YEAR);
            cMonth = c.get(Calendar.MONTH);
            cDay = c.get(Calendar.DAY_OF_MONTH);
        } else {

            Calendar c = Calendar.getInstance();
            c.setTime(todayWithZeroTime);
            cYear = c.get(Calendar.YEAR);
            cMonth = c.get(Calendar.MONTH);
            cDay = c.get(Calendar.DAY_OF_MONTH);
        }


        Calendar eCal = Calendar.getInstance();
        eCal.setTime(Expire_CovertedDate);

        int eYear = eCal.get(Calendar.YEAR);
        int eMonth = eCal.get(Calendar.MONTH);
        int eDay = eCal.get(Calendar.DAY_OF_MONTH);

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        // clear() resets the time fields, so each calendar holds local midnight of its date rather
        // than the current time of day.
        date1.clear();
        date1.set(cYear, cMonth, cDay);
        date2.clear();
        date2.set(eYear, eMonth, eDay);

        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        // Rounding absorbs days of 23 or 25 hours across a daylight-saving change, where the
        // quotient comes out as something like 4.96 instead of 5.
        return Math.round(dayCount);
    }
}
