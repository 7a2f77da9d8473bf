package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.ChatAct;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: one conversation in ChatAct, and the pending tasks behind its action bar badge. */
public class ChatActTest extends AppHost {

    @Test
    public void listsTheStoredMessagesAndTheBadgeDialogListsThePendingTask() {
        login();
        String n = "" + System.nanoTime(), today = DatePickerUtil.getCurrentDateOnly(), day = today.replace('-', '/');
        receive(schoolMessage("msg" + n, "MSG", "TXT", "{\"title\":\"Welcome\",\"description\":\"School reopens\"}", today));
        receive(schoolMessage("tsk" + n, "TSK", "TXT", "{\"title\":\"Homework\",\"description\":\"Learn the poem\",\"start_date\":\"" + day
                + "\",\"end_date\":\"" + day + "\"}", today));

        ChatAct chat = Robolectric.buildActivity(ChatAct.class, new Intent(app, ChatAct.class).putExtra("FROM", PARENT_JID)
                .putExtra("TO", TEACHER_JID).putExtra("NAME", "lakshmi Narayanan")).setup().get();
        assertEquals("Lakshmi Narayanan", chat.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("msg" + n, "tsk" + n), texts(chat.findViewById(R.id.msgListView), R.id.msgId));

        View badge = chat.getSupportActionBar().getCustomView();
        TextView count = badge.findViewById(R.id.notiyCountNumber);
        assertEquals("0", count.getText().toString());
        badge.findViewById(R.id.notificationLayout).performClick();
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) pending.findViewById(R.id.notify_dlg_countT)).getText().toString());
        RecyclerView tasks = pending.findViewById(R.id.dialog_notification_list);
        assertEquals(List.of("Homework"), texts(tasks, R.id.notify_dlg_title));
        assertEquals(List.of("Assigned"), texts(tasks, R.id.notify_dlg_day));
    }

    /** The text of one view of each row that the list shows on a tall screen. */
    private static List<String> texts(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
        ChatAct.recentMessage(chat.getLastMessageStatus(app, "msg" + n));
        assertEquals("delivered again", List.of("msg" + n, "tsk" + n), texts(chat.findViewById(R.id.msgListView), R.id.msgId));
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
