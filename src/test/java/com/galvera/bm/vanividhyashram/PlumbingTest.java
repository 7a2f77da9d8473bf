/*
 * Covers what lies under the screens. Opening the splash screen must create exactly one sync
 * account of the app's type, marked syncable for the app's authority. After login, a received TSK
 * message is marked seen, and an update to its task_tb row must post status 301 to the server and
 * then mark the row synced. The database file must be the app's own. A second test gives
 * insertHandler a participant carrying a field the table lacks and expects false and no row.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.Util;

import org.junit.Test;
import org.landerix.Participant;
import org.landerix.Task;
import org.robolectric.Robolectric;

import stubs.SchoolServer;

/** Job 15: the sync account, the provider's change notice and the sync adapter's post; the database is the app's own. */
public class PlumbingTest extends AppHost {

    @Test
    public void splashCreatesTheSyncAccountAndATaskWriteReachesTheServer() {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.galvera.bm.vanividhyashram.accounts");
        assertEquals(1, accounts.length);
        // 1 means the account is marked syncable for this authority.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], "com.galvera.bm.vanividhyashram"));

        login();
        String msgId = "tsk" + System.nanoTime();
        String today = DatePickerUtil.getCurrentDateOnly();
        receive(schoolMessage(msgId, "TSK", "TXT", "{\"title\":\"Bring the atlas\",\"description\":\"Geography\",\"start_date\":\"" + today.replace('-', '/')
                + "\",\"end_date\":\"" + today.replace('-', '/') + "\"}", today));
        // The message must be marked R before the task is changed, so that the task update acts on
        // a row already stored.
        waitFor("the message marked seen", () -> rows("msginfo_tb", "msgid=? and msgStatus=?", msgId, "R") == 1);
        // The Task is built with the message id, status P and sync flag N, and written through
        // updateMessages.
        Util.updateMessages("task_tb", new Task(msgId, null, "P", null, "N"), app, true);
        // The label names request 104; the value checked at the server is status 301.
        waitFor("the 104 post of the task in progress", () -> SchoolServer.statuses(msgId).stream().anyMatch(s -> s.get("status").getAsString().equals("301")));
        // The sync flag turns from N to Y only after the post, which is why this wait comes
        // second.
        waitFor("the task marked synced", () -> rows("task_tb", "msgid=? and sync=?", msgId, "Y") == 1);
        assertTrue("the rows live in the app's private database", app.getDatabasePath("vanividyaashram.db").exists());
    }

    /** An insert that the table refuses (participant_tb has no calendar_sync column) is reported as failed. */
    @Test
    public void aRefusedInsertIsReportedAsFailed() {
        Participant participant = new Participant();
        participant.setPhoneNo("9000000001");
        participant.setClient_id("VVS001");
        // Setting calendar_sync puts a field into the converted JSON for which participant_tb has
        // no column.
        participant.setCalendar_sync("F");
        assertFalse(DBHandler.insertHandler("participant_tb", Converter.convertParticipantToJson(participant), app));
        // The failed insert leaves no partial row behind.
        assertEquals(0, rows("participant_tb", "phoneNo=?", "9000000001"));
    }
}
