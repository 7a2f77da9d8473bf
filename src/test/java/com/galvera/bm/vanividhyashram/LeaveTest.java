/*
 * Fills the leave dialog opened from the LEAVE tab's first item one field at a time. Submit must
 * refuse, in that order, a missing from date, a missing to date and the short description "Flu.".
 * A half-day request from tomorrow to the day after is then posted. The posted JSON must carry
 * both days as dd/MM/yyyy and leaveType H, and the fragment's list must then show one APPLIED row
 * with the user's name, Half Day and the reason. pickDate sets a day through the platform date
 * picker, and text reads one TextView from a row.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.fragment.LeaveFragment;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.SchoolServer;

/** Job 10: apply for leave from the LEAVE tab. */
public class LeaveTest extends AppHost {

    @Test
    public void leaveDialogChecksThenPostsAndListsTheLeaveApplied() {
        TabActivity tab = login();
        Dialog leave = openLeaveTabItem(tab, 0);
        View submit = leave.findViewById(R.id.submit_button);

        submit.performClick();
        waitFor("the from date message", () -> "Please select from date".equals(latestAlert()));
        // From is tomorrow, so the request starts after today.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 1);
        pickDate(leave.findViewById(R.id.from_date), from);
        submit.performClick();
        waitFor("the to date message", () -> "Please select to date".equals(latestAlert()));
        // The clone leaves from unchanged when to is moved one day on, so from and to stay one day
        // apart.
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 1);
        pickDate(leave.findViewById(R.id.to_date), to);
        ((EditText) leave.findViewById(R.id.leave_description)).setText("Flu.");
        submit.performClick();
        // The description check runs only once both dates are set, which is why the dates are
        // picked first.
        waitFor("the description message", () -> "Please enter valid Leave Description".equals(latestAlert()));

        ((EditText) leave.findViewById(R.id.leave_description)).setText("Family function");
        // Ticking the half-day box is what makes the posted leaveType H and the row's duration
        // Half Day.
        leave.findViewById(R.id.half_day_checkbox).performClick();
        submit.performClick();
        // The list layout becoming visible is the signal that the post is done, so the alert and
        // the server's list are read only after it.
        waitFor("the leave list", () -> LeaveFragment.getInstance().getView().findViewById(R.id.leave_list_layout).getVisibility() == View.VISIBLE);
        assertEquals("Your leave request has been posted successfully.", latestAlert());
        assertEquals(1, SchoolServer.leaves().size());
        JsonObject posted = SchoolServer.leaves().get(0);
        // This formatter uses the default locale and time zone, the same as the Calendars that
        // supplied the picked days.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(day.format(from.getTime()), posted.get("leaveStartDate").getAsString());
        assertEquals(day.format(to.getTime()), posted.get("leaveEndDate").getAsString());
        assertEquals("H", posted.get("leaveType").getAsString());
        ListView list = LeaveFragment.getInstance().getView().findViewById(R.id.leave_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Kumar", text(row, R.id.user_name));
        assertEquals("APPLIED", text(row, R.id.leave_status));
        assertEquals("Half Day", text(row, R.id.duration));
        assertEquals("Family function", text(row, R.id.leave_reason));

        // A grid cell handed back for the other item (as the grid recycles its cells) shows that item.
        GridView grid = LeaveFragment.getInstance().getView().findViewById(R.id.leave_fragment_grid);
        // The cell built for item 0 is handed back as convertView for item 1, so the text must
        // change to Feedback; a cell that kept its old text would fail here.
        assertEquals("Feedback", text(grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid), R.id.grid_text));
    }

    /** Taps the date button and sets the day on the date picker that it opens. */
    private static void pickDate(View button, Calendar day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, as updateDate expects, so the month needs no shift.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback before the next tap reads the chosen day.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView, and a
        // NullPointerException if the row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
