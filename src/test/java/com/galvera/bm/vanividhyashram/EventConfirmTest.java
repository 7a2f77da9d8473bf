/*
 * Receives two ENT messages dated five days ahead and confirms only the first one, through its
 * row's CONFIRM label and the alert that follows. After the positive button and an idle looper,
 * the same label reads CONFIRMED and event_tb holds the row with status C. The server is then
 * polled until it records 502 for the confirmed event and 501 for the other, which must not get
 * 502.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: confirm an event from its row in the chat tab. */
public class EventConfirmTest extends AppHost {

    @Test
    public void confirmThenOkShowsConfirmedAndTheServerGets502() {
        TabActivity tab = login();
        String id = "ent" + System.nanoTime(), today = DatePickerUtil.getCurrentDateOnly();
        // The two ids come from separate nanoTime calls, so they differ; the event day is today
        // plus five days, with slashes as the bean expects.
        String day = DatePickerUtil.addDateToStringDate(today, 5).replace('-', '/'), other = "ent" + System.nanoTime();
        receive(schoolMessage(id, "ENT", "TXT", "{\"title\":\"Science fair\",\"description\":\"Bring your model\",\"senderName\":\"Lakshmi Narayanan\","
                + "\"start_date\":\"" + day + "\",\"end_date\":\"" + day + "\"}", today));
        receive(schoolMessage(other, "ENT", "TXT", "{\"title\":\"Art camp\",\"description\":\"Bring crayons\",\"senderName\":\"Lakshmi Narayanan\","
                + "\"start_date\":\"" + day + "\",\"end_date\":\"" + day + "\"}", today));
        // The view is kept and read again after the dialog, so the check proves this row's label
        // changed in place.
        TextView confirm = row(tab, id).findViewById(R.id.eventConfirm);
        assertEquals("CONFIRM", confirm.getText().toString());

        confirm.performClick();
        assertEquals("Are you sure about confirming this event? (Confirming the event cannot be reverted)", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handler finish before the label and
        // table are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CONFIRMED", confirm.getText().toString());
        assertEquals(1, rows("event_tb", "msgid=? and status=?", id, "C"));
        // The status reaches the server later, so waitFor polls for it instead of asserting at
        // once.
        waitFor("the status 502 at the server", () -> statusPosted(id, "502"));
        waitFor("the status 501 of the unconfirmed event", () -> statusPosted(other, "501"));
        // This is checked only after 501 has arrived for the other event, so a wrong 502 for it
        // would already have been posted.
        assertFalse("the unconfirmed event is not sent as confirmed", statusPosted(other, "502"));
    }

}
