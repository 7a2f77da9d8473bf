/*
 * Exercises one conversation screen after the parent logs in and the school's messages are stored
 * the way the connector stores them. The first test checks the row order, the action bar title,
 * and the pending-task dialog behind the badge. It also rebinds one recycled row of the pending
 * list to show that a day label never carries over. The second test stores thirteen messages
 * spread over past days and checks how many the screen shows at each step: the first page, two
 * picked files, load more, and keeping the last ten days. The helpers read the rows back, and
 * shown also fails on duplicates.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.ChatAct;
import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.adapter.CustomAdapter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: one conversation in ChatAct, and the pending tasks behind its action bar badge. */
public class ChatActTest extends AppHost {

    /** Each test logs in through the form; the app keeps its logged-in flag for the process's life. */
    @Before
    public void loggedOut() {
        SplashscreenActivity.loggedIn = false;
    }

    @Test
    public void listsTheStoredMessagesAndTheBadgeDialogListsThePendingTask() {
        login();
        // The nanoTime suffix keeps these ids apart from messages stored by other tests; task and
        // event dates in the JSON use slashes, unlike DatePickerUtil's dashed dates, hence the
        // replace.
        String n = "" + System.nanoTime(), today = DatePickerUtil.getCurrentDateOnly(), day = today.replace('-', '/');
        // The event is dated five days ahead, and its row, rebound below, must show no day.
        String later = DatePickerUtil.addDateToStringDate(today, 5).replace('-', '/');
        receive(schoolMessage("msg" + n, "MSG", "TXT", "{\"title\":\"Welcome\",\"description\":\"School reopens\"}", today));
        receive(schoolMessage("tsk" + n, "TSK", "TXT", "{\"title\":\"Homework\",\"description\":\"Learn the poem\",\"start_date\":\"" + day
                + "\",\"end_date\":\"" + day + "\"}", today));
        receive(schoolMessage("txt" + n, "TXT", "TXT", "{\"title\":\"Holiday\",\"description\":\"School stays closed on Monday\"}", today));
        receive(schoolMessage("ent" + n, "ENT", "TXT", "{\"title\":\"Science fair\",\"description\":\"Bring your model\",\"start_date\":\"" + later
                + "\",\"end_date\":\"" + later + "\"}", today));

        ChatAct chat = Robolectric.buildActivity(ChatAct.class, new Intent(app, ChatAct.class).putExtra("FROM", PARENT_JID)
                .putExtra("TO", TEACHER_JID).putExtra("NAME", "lakshmi Narayanan")).setup().get();
        // The title capitalizes the first letter of the NAME extra, which is passed in lower case
        // to check exactly that.
        assertEquals("Lakshmi Narayanan", chat.getSupportActionBar().getTitle().toString());
        // One row per message, in the order the messages were received.
        assertEquals(List.of("msg" + n, "tsk" + n, "txt" + n, "ent" + n), texts(chat.findViewById(R.id.msgListView), R.id.msgId));
        // Feeding the first message's own status back through recentMessage must neither add nor
        // reorder a row.
        ChatAct.recentMessage(chat.getLastMessageStatus(app, "msg" + n));
        assertEquals("delivered again", List.of("msg" + n, "tsk" + n, "txt" + n, "ent" + n), texts(chat.findViewById(R.id.msgListView), R.id.msgId));

        View badge = chat.getSupportActionBar().getCustomView();
        TextView count = badge.findViewById(R.id.notiyCountNumber);
        // The badge reads 0 while the dialog it opens counts one pending task.
        assertEquals("0", count.getText().toString());
        badge.findViewById(R.id.notificationLayout).performClick();
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) pending.findViewById(R.id.notify_dlg_countT)).getText().toString());
        RecyclerView tasks = pending.findViewById(R.id.dialog_notification_list);
        // Only the task is listed; the plain message, the text and the future event are not
        // pending.
        assertEquals(List.of("Homework"), texts(tasks, R.id.notify_dlg_title));
        assertEquals(List.of("Assigned"), texts(tasks, R.id.notify_dlg_day));

        // A row of the pending list bound again to another message (as rows are recycled) shows that
        // message's day or none: an event five days away, the task once completed in the chat list.
        CustomAdapter pendingRows = new CustomAdapter(chat, new ArrayList<>(List.of(MsgLoader.getInstance().getMessagesByMsgId("tsk" + n),
                MsgLoader.getInstance().getMessagesByMsgId("ent" + n))));
        // A single holder is reused for every bind, as RecyclerView recycles rows, so a day left
        // by an earlier bind would show up wrongly.
        CustomAdapter.MyViewHolder row = pendingRows.onCreateViewHolder(tasks, 0);
        pendingRows.onBindViewHolder(row, 0);
        assertEquals("Assigned", row.itemDay.getText().toString());
        // Binding the event into the same holder must clear the Assigned text that the task left
        // behind.
        pendingRows.onBindViewHolder(row, 1);
        assertEquals("", row.itemDay.getText().toString());
        pendingRows.onBindViewHolder(row, 0);
        RecyclerView list = chat.findViewById(R.id.msgListView);
        // The task button of the task's own row opens a choice list, and item 1 stores the task in
        // task_tb with status C.
        list.getChildAt(texts(list, R.id.msgId).indexOf("tsk" + n)).findViewById(R.id.task_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, rows("task_tb", "msgid=? and status=?", "tsk" + n, "C"));
        pendingRows.onBindViewHolder(row, 0);
        // Once the task is completed, its row shows no day, though the same row read Assigned
        // before.
        assertEquals("", row.itemDay.getText().toString());
    }

    /**
     * Over ten stored messages the conversation reads five-day ranges back from the newest day
     * until it holds ten; a picked video and document show at once; load more reads the older
     * rest; keeping the last 10 days leaves fewer than ten, all shown. Each message shows once.
     */
    @Test
    public void pagesBackShowsPickedFilesLoadsMoreAndKeepsTheLastTenDays() throws Exception {
        login();
        int[] daysAgo = {0, 0, 0, 4, 4, 9, 9, 12, 12, 12, 12, 30, 30};
        List<String> ids = new ArrayList<>();
        for (int days : daysAgo) {
            ids.add("m" + days + "-" + System.nanoTime());
            receive(schoolMessage(ids.get(ids.size() - 1), "MSG", "TXT", "{\"title\":\"Note\",\"description\":\"" + days + " days ago\"}",
                    DatePickerUtil.addDateToStringDate(DatePickerUtil.getCurrentDateOnly(), -days)));
        }
        ChatAct chat = Robolectric.buildActivity(ChatAct.class, new Intent(app, ChatAct.class).putExtra("FROM", PARENT_JID)
                .putExtra("TO", TEACHER_JID).putExtra("NAME", "Lakshmi Narayanan").putExtra("ID", "T301")).setup().get();
        // The conversation reads back in five-day ranges from the newest day: days 0 to 4 give 5
        // messages, 5 to 9 raise that to 7, and 10 to 14 raise it to 11, which reaches ten. So the
        // first eleven ids show and the two from 30 days ago wait.
        assertEquals(new HashSet<>(ids.subList(0, 11)), shown(chat));

        // Request codes 0 and 2 deliver a picked video and a picked document; each becomes a
        // message with an attachment row, which the VID and DOC count confirms.
        chat.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked("Movies/sports-day.mp4"))));
        chat.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked("Download/fees.pdf"))));
        assertEquals(2, rows("attachment_tb", "msgid in (select msgid from msginfo_tb where type in (?,?))", "VID", "DOC"));
        // The eleven paged messages plus the two picked files.
        assertEquals(13, shown(chat).size());

        chat.findViewById(R.id.load_more_text).performClick();
        // Load more adds the two 30-day-old messages, 13 + 2 = 15, so every received id is now
        // shown.
        assertEquals(15, shown(chat).size());
        assertTrue(shown(chat).containsAll(ids));

        shadowOf(Looper.getMainLooper()).idle();
        chat.onOptionsItemSelected(shadowOf(chat).getOptionsMenu().findItem(R.id.keep_last_ten));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the pruning and reload that follow the confirmation finish before the rows
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Nine remain: the seven received messages up to nine days old plus the two picked files;
        // the 12- and 30-day-old ones are dropped.
        assertEquals(9, shown(chat).size());
        assertTrue(shown(chat).containsAll(ids.subList(0, 7)));
    }

    /** A file that the user picks, under external storage. */
    private static File picked(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "picked".getBytes());
        return file;
    }

    /** The msgIds of the conversation's rows; fails if a row shows twice. */
    private static Set<String> shown(ChatAct chat) {
        Set<String> ids = new HashSet<>();
        for (MsgInfo info : chat.tempMsgInfos) {
            ids.add(info.getMsgid());
        }
        // A set drops duplicate ids, so an adapter count that differs from the set size means some
        // message shows twice.
        assertEquals(ids.size(), chat.chatAdapter.getItemCount());
        return ids;
    }

    /** The text of one view of each row that the list shows on a tall screen. */
    private static List<String> texts(RecyclerView list, int id) {
        // Idling lets pending adapter updates land, and the 4000-pixel height lays out enough rows
        // that getChildCount covers the short conversations of these tests.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
