/*
 * Checks the calendar tab against the five calendar rows of the stub back end. It reads the month
 * grid's header and the list below it, narrows the list to one day, moves to the next month and
 * back, and refreshes from the server. It then filters the list to time-table rows. Two helpers do
 * the reading: find walks the grid's view tree for a visible text, and titles binds every row of
 * the list's adapter. A final check builds a long adapter directly and requires the fade-in of a
 * far row to finish within a second.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.adapter.CalenderListAdapter;
import com.galvera.bm.vanividhyashram.fragment.CalendarFragment;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.landerix.CalendarBean;

import stubs.SchoolServer;

/** Job 9: the calendar tab with the stub's calendar rows (stubs/school.json). */
public class CalendarTest extends AppHost {

    @Test
    public void monthGridDayNextMonthRefreshAndTimeTableFilter() {
        TabActivity tab = login();
        // Waiting for all five rows keeps the list from being read while the login sync is still
        // filling calendar_tb.
        waitFor("the school's calendar", () -> rows("calendar_tb", null) == 5);
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor("the calendar tab", () -> CalendarFragment.getInstance().getView() != null);
        View calendar = CalendarFragment.getInstance().getView().findViewById(R.id.calendar_view);
        ListView list = CalendarFragment.getInstance().getView().findViewById(R.id.listview);
        Calendar month = Calendar.getInstance();
        // The header is built with the default locale, so the expected text follows the device's
        // month names.
        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        // find throws when the text is absent, so this call alone asserts that the grid shows the
        // current month.
        find(calendar, title.format(month.getTime()));
        assertEquals(Arrays.asList("Annual Day - CALENDAR", "Absent - ATTENDANCE", "Mid-term exams - TIME TABLE"), titles(list));

        // Tapping a day narrows the list to that day's rows; the wait covers the time before the
        // adapter is refilled.
        find(calendar, "17").performClick();
        waitFor("the day's rows", () -> titles(list).size() == 1);
        assertEquals(Arrays.asList("Mid-term exams - TIME TABLE"), titles(list));

        find(calendar, "NEXT").performClick();
        // The local Calendar is advanced in step with the grid, so the expected header stays right
        // across a year boundary too.
        month.add(Calendar.MONTH, 1);
        find(calendar, title.format(month.getTime()));
        assertEquals(Arrays.asList("Parent-Teacher Meeting - CALENDAR", "Sports Day - CALENDAR"), titles(list));

        // Counting the 106 requests before the tap lets the wait detect exactly one new request,
        // and get(asked) then reads that new one.
        int asked = SchoolServer.requests("106").size();
        tab.onOptionsItemSelected(TabActivity.toolbar.getMenu().findItem(R.id.refresh));
        waitFor("106 again", () -> SchoolServer.requests("106").size() == asked + 1);
        // The refresh request carries calendar_sync as F; the table still holding five rows
        // afterwards shows that the refresh did not add duplicates.
        assertEquals("F", JsonParser.parseString(SchoolServer.requests("106").get(asked)).getAsJsonObject().get("calendar_sync").getAsString());
        // progressDialog is a static field; its closing marks the end of the refresh.
        waitFor("the refreshed list", () -> !StaticValues.progressDialog.isShowing());
        assertEquals(5, rows("calendar_tb", null));

        // PREV returns to the current month, so the list holds its three rows again before the
        // time-table filter is applied.
        find(calendar, "PREV").performClick();
        assertEquals(3, titles(list).size());
        // The time_table option keeps only the TIME TABLE row, out of the three rows this month.
        tab.onOptionsItemSelected(TabActivity.toolbar.getMenu().findItem(R.id.time_table));
        assertEquals(Arrays.asList("Mid-term exams - TIME TABLE"), titles(list));

        // In a long list (an entry each day of a month) the row far down has faded in a second after
        // the list shows, when the user scrolls to it.
        List<CalendarBean> daily = Collections.nCopies(30, new CalendarBean("Yoga", null, null, "2025-01-06", "2025-01-06", null, "CAL"));
        // Position 29 is bound with a null convertView, so the adapter builds a fresh row, and the
        // animation set on that row is what is checked.
        Animation fadeIn = new CalenderListAdapter(tab, new ArrayList<>(daily)).getView(29, null, list).getAnimation();
        Transformation frame = new Transformation();
        // The first call starts the animation at time 0; at 1000 ms it must already have ended, so
        // the fade lasts at most a second even for the last row.
        fadeIn.getTransformation(0, frame);
        fadeIn.getTransformation(1000, frame);
        assertTrue(fadeIn.hasEnded());
    }

    /** The titles of the rows that the list's own adapter binds. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Every row is bound afresh with no convertView, so the titles come from the adapter's
        // data and not from whatever the ListView has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The shown text view under the view that reads the text. */
    private static TextView find(View view, String text) {
        // Only visible text views count, so a hidden label with the same text cannot match.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only the root call, on the calendar view itself, fails; deeper calls return null so that
        // their parent keeps searching its other children.
        if (view.getId() == R.id.calendar_view) {
            throw new AssertionError("no \"" + text + "\" in the calendar");
        }
        return null;
    }
}
