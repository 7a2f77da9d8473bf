/*
 * Drives the chat tab through a filter and then a purge. Three school messages are received: two
 * dated today and one twenty days back. After each step the test reads the list of message ids
 * that the tab shows. Choosing the task filter narrows that list to the single TSK message.
 * Choosing keep-last-ten asks for confirmation, and once it is accepted, the old row leaves
 * msginfo_tb while both recent messages stay listed and the item stays checked.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: filter the chat tab and keep only the last 10 days of messages. */
public class ChatFilterTest extends AppHost {

    @Test
    public void taskFilterShowsTheTaskAndKeepingTenDaysDeletesTheOlderMessage() {
        Intent main = loginForm();
        // The nanoTime suffix makes every id unique to this run, so the row counts in msginfo_tb
        // see only this test's messages; old is twenty days before today, outside a ten-day
        // window.
        String today = DatePickerUtil.getCurrentDateOnly(), old = DatePickerUtil.addDateToStringDate(today, -20), n = String.valueOf(System.nanoTime());
        // The bean's start and end dates take today's dash-separated day with each dash turned
        // into a slash.
        String text = "txt" + n, task = "tsk" + n, older = "old" + n, bean = "{\"title\":\"Notice\",\"description\":\"School reopens\",\"senderName\":\"Lakshmi Narayanan\","
                + "\"start_date\":\"" + today.replace('-', '/') + "\",\"end_date\":\"" + today.replace('-', '/') + "\"}";
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, main).setup().get();
        receive(schoolMessage(older, "MSG", "TXT", bean, old));
        receive(schoolMessage(text, "MSG", "TXT", bean, today));
        receive(schoolMessage(task, "TSK", "TXT", bean, today));
        // The list keeps the order in which the messages were received, so the oldest comes first
        // here even though it is dated earliest.
        assertEquals(List.of(older, text, task), shown(tab));

        Menu menu = TabActivity.toolbar.getMenu();
        tab.onOptionsItemSelected(menu.findItem(R.id.task));
        // The task filter keeps only the message whose source is TSK, dropping both MSG rows
        // whatever their date.
        assertEquals(List.of(task), shown(tab));

        tab.onOptionsItemSelected(menu.findItem(R.id.keep_last_ten));
        assertEquals("Are you sure you want to delete all messages prior to last 10 days?", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the positive button queued, before the table
        // and the list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("msginfo_tb", "msgid=?", older));
        // Both messages dated today survive the purge, whatever their source.
        assertEquals(2, rows("msginfo_tb", "msgid in (?,?)", text, task));
        assertEquals(List.of(text, task), shown(tab));
        assertTrue(menu.findItem(R.id.keep_last_ten).isChecked());
    }

    /** The msgIds of the rows that the chat list shows, from its first position on. */
    private static List<String> shown(TabActivity tab) {
        RecyclerView list = tab.findViewById(R.id.msgListView);
        // A RecyclerView binds view holders only when it is measured and laid out, so without this
        // findViewHolderForAdapterPosition returns null; the 1080 by 1920 size has to hold every
        // row, since a row laid out off screen has no holder either.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> ids = new ArrayList<>();
        // Positions run from zero up to the adapter's count, so the returned ids follow the
        // on-screen order.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            ids.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.msgId)).getText().toString());
        }
        return ids;
    }
}
