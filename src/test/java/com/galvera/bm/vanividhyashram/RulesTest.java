/*
 * Checks the shared rules that the job tests lean on: response decryption, message ordering, the
 * HTTP failure path, date formatting, the output modes of DBHandler.selectHandler and the main
 * screen's paging of stored messages. Small helpers build MsgInfo values, run selectHandler over
 * settings_tb, and collect the ids shown in the chat list.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.fragment.ChatFragment;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.landerix.MsgInfo;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.SchoolServer;

/** The rules and error paths that the jobs rest on: decryption, sorting, server errors, dates, database modes, paging. */
public class RulesTest extends AppHost {

    @Test
    public void decryptionPassesPlainTextThroughAndMessagesSortByDateThenTime() {
        String json = "{\"title\":\"Sports day\"}";
        // Text encrypted by the server decrypts to the JSON. Plain JSON and a plain word must come
        // back unchanged too.
        assertEquals(json, StaticValues.securityAES_RES.getDecryptData(SchoolServer.encrypt(json)));
        assertEquals(json, StaticValues.securityAES_RES.getDecryptData(json));
        assertEquals("Hello", StaticValues.securityAES_RES.getDecryptData("Hello"));

        // The order is by date first, then by time. b at 23:59 on 03-01 still sorts before c at
        // 08:00 on 03-02, so the result is a, b, c, d.
        List<MsgInfo> list = new ArrayList<>(Arrays.asList(msg("c", "2024-03-02", "08:00:00"), msg("b", "2024-03-01", "23:59:00"), msg("d", "2024-03-02", "09:30:00"), msg("a", "2024-02-28", "10:00:00")));
        Collections.sort(list, MsgInfo.comparator);
        assertEquals("abcd", String.join("", idList(list)));
    }

    @Test
    public void serverDownGivesConnectExpAndAStoredUserStillReachesTheMainScreen() throws Exception {
        String down;
        // Port 0 binds a free port, and the socket is closed when the try ends. Connecting to that
        // port then fails, and executeHttpPost returns CONNECTEXP.
        try (ServerSocket socket = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + socket.getLocalPort() + "/LiteServer/Service/Receiver";
        }
        assertEquals("CONNECTEXP", Util.executeHttpPost(down, "Request", "{}", app, "101"));

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        new HttpAsynctask("{}", splash, down, "101").execute();
        // HttpAsynctask finishes off the test thread, so the toast is polled for rather than
        // asserted at once.
        waitFor("the server problem toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("We are facing a problem connecting server"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With a USERID stored, the same failing request still moves the splash screen on to
        // TabActivity.
        Util.storeIntoSharedPrefrence(app, "USERID", PHONE);
        new HttpAsynctask("{}", splash, down, "101").execute();
        assertEquals(TabActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** The calendar's and the leave's dates in their own forms, and a form that doesn't parse, which comes back as it was. */
    @Test
    public void datesThatDoNotParseComeBackUnchanged() {
        // The calendar form drops the time part. A plain date is already in the target form and
        // comes back unchanged.
        assertEquals("2025-01-06", DatePickerUtil.getFormattedCalendarDate("2025-01-06 09:30:00"));
        assertEquals("2025-01-06", DatePickerUtil.getFormattedCalendarDate("2025-01-06"));
        // The leave form turns dd/MM/yyyy into yyyy-MM-dd. A dashed date does not parse as
        // dd/MM/yyyy, so it comes back unchanged.
        assertEquals("2025-01-06", DatePickerUtil.getFormattedLeaveDate("06/01/2025"));
        assertEquals("2025-01-06", DatePickerUtil.getFormattedLeaveDate("2025-01-06"));
    }

    @Test
    public void selectHandlerModes() {
        // On an empty table the object mode gives "{}" and the list mode "[]". The CSV mode and
        // the first-column mode both give null.
        assertEquals("{}", select(true, false, false));
        assertEquals("[]", select(false, false, false));
        assertNull(select(false, true, false));
        assertNull(select(false, false, true));
        DBHandler.insertHandler("settings_tb", "{\"options\":\"backup\",\"value\":\"10\"}", app);
        DBHandler.insertHandler("settings_tb", "{\"options\":\"theme\",\"value\":\"blue\"}", app);
        // With two rows stored, the object mode returns the theme row, which was inserted last.
        assertEquals("{\"options\":\"theme\",\"value\":\"blue\"}", select(true, false, false));
        assertEquals("[{\"options\":\"backup\",\"value\":\"10\"},{\"options\":\"theme\",\"value\":\"blue\"}]", select(false, false, false));
        // The CSV mode joins each row's first column with commas. The first-column mode gives only
        // the theme value.
        assertEquals("backup,theme", select(false, true, false));
        assertEquals("theme", select(false, false, true));
    }

    /**
     * Over ten stored messages the main screen loads 5-day windows back from the newest day until
     * it holds ten (11 of the last two weeks; a month ago stays out); after a new message, load
     * more brings the rest; keeping the last 10 days then leaves fewer than ten, all shown. Each
     * message shows once.
     */
    @Test
    public void mainScreenPagesBackInFiveDayWindowsUntilTenThenKeepsTheLastTenDays() {
        // Thirteen messages are stored. Five-day windows back from today hold 6 (days 0 to 4),
        // then 8 (5 to 9), then 11 (10 to 14), and paging stops at 11. The two 30-day messages are
        // outside, so they are ids 11 and 12.
        int[] daysAgo = {0, 0, 0, 4, 4, 4, 9, 9, 12, 12, 12, 30, 30};
        List<String> ids = new ArrayList<>();
        for (int days : daysAgo) {
            // The id records its age, and nanoTime keeps it unique.
            String msgId = "m" + days + "-" + System.nanoTime();
            ids.add(msgId);
            receive(schoolMessage(msgId, "MSG", "TXT", "{\"title\":\"Note\",\"description\":\"" + days + " days ago\"}",
                    DatePickerUtil.addDateToStringDate(DatePickerUtil.getCurrentDateOnly(), -days)));
        }
        TabActivity tab = login();
        assertEquals(new HashSet<>(ids.subList(0, 11)), shown());
        // The new id goes to the front. Indexes 0 to 8 are then the new message plus the six 0 to
        // 4 day messages and the two 9-day ones, which are the ten-day set kept later.
        ids.add(0, "new-" + System.nanoTime());
        receive(schoolMessage(ids.get(0), "MSG", "TXT", "{\"title\":\"Note\",\"description\":\"just now\"}", DatePickerUtil.getCurrentDateOnly()));
        tab.findViewById(R.id.load_more_text).performClick();
        assertEquals(new HashSet<>(ids), shown());

        tab.onOptionsItemSelected(TabActivity.toolbar.getMenu().findItem(R.id.keep_last_ten));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the pruning and the list refresh finish before shown() reads
        // them.
        ShadowLooper.idleMainLooper();
        assertEquals(new HashSet<>(ids.subList(0, 9)), shown());
    }

    /** The msgIds of the chat list's rows; fails if a row shows twice. */
    private static Set<String> shown() {
        // The set removes repeats. If a message were listed twice, the adapter's count would
        // exceed the set's size and the assertion would fail.
        Set<String> ids = new HashSet<>(idList(TabActivity.tempMsgInfos));
        assertEquals(ids.size(), ChatFragment.chatAdapter.getItemCount());
        return ids;
    }

    private String select(boolean object, boolean csv, boolean firstColumn) {
        // Passing null for every selection argument reads all rows of settings_tb. The three flags
        // choose the output form.
        return DBHandler.selectHandler("settings_tb", null, null, null, null, object, csv, firstColumn, app);
    }

    private static MsgInfo msg(String id, String date, String time) {
        MsgInfo info = new MsgInfo();
        info.setMsgid(id);
        info.setMsgDate(date);
        info.setMsgTime(time);
        return info;
    }

    private static List<String> idList(List<MsgInfo> list) {
        List<String> ids = new ArrayList<>();
        for (MsgInfo info : list) {
            ids.add(info.getMsgid());
        }
        return ids;
    }
}
