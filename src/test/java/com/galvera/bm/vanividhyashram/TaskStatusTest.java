/*
 * Checks that a task received before the main screen opens appears in the chat tab as ASSIGNED,
 * and can be set IN PROGRESS from its row. The local task row then becomes P, the server gets
 * status 301 for the message, and the row is marked synced afterwards.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: update a task, delivered while the main screen was closed, from its row in the chat tab. */
public class TaskStatusTest extends AppHost {

    @Test
    public void taskReceivedWhileTheMainScreenWasClosedIsSetInProgressAndSynced() {
        // Only the login intent is built here. TabActivity starts after the task arrives, so the
        // task is already stored when the screen opens.
        Intent main = loginForm();
        String id = "tsk" + System.nanoTime(), today = DatePickerUtil.getCurrentDateOnly();
        // The task's start and end dates are written with slashes, while the message date keeps
        // dashes.
        receive(schoolMessage(id, "TSK", "TXT", "{\"title\":\"homework\",\"description\":\"Learn the poem\",\"senderName\":\"Lakshmi Narayanan\","
                + "\"start_date\":\"" + today.replace('-', '/') + "\",\"end_date\":\"" + today.replace('-', '/') + "\"}", today));
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, main).setup().get();
        View row = row(tab, id);
        TextView status = row.findViewById(R.id.task_status);
        assertEquals("ASSIGNED", status.getText().toString());

        row.findViewById(R.id.task_btn).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("IN PROGRESS", dialog.getItems()[0].toString());
        // Picking the first item updates the row's status text, then stores P locally and posts
        // 301 to the server in the background.
        dialog.clickOnItem(0);
        assertEquals("IN PROGRESS", status.getText().toString());
        assertEquals(1, rows("task_tb", "msgid=? and status=?", id, "P"));
        waitFor("the status 301 at the server", () -> statusPosted(id, "301"));
        // Sync is Y only after the server accepts the status, so this wait follows the 301 check.
        waitFor("the task marked synced", () -> rows("task_tb", "msgid=? and sync=?", id, "Y") == 1);
    }

}
