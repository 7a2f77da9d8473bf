package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.io.InputStream;

import org.garmeren.VaniVidhyashramConnectorService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.SchoolServer;

/** Job 6: confirm an event from its row in the chat tab. */
@Config(shadows = {EventConfirmTest.NoSyncPending.class, EventConfirmTest.UndecodableIsNull.class})
public class EventConfirmTest extends AppHost {

    /** The host's part: Robolectric's ContentResolver has no isSyncPending; no sync is ever pending. */
    @Implements(ContentResolver.class)
    public static class NoSyncPending extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }

    /** The host's part: like Android, BitmapFactory gives null for a stream it cannot decode (Robolectric throws). */
    @Implements(BitmapFactory.class)
    public static class UndecodableIsNull extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream stream) {
            try {
                return ShadowBitmapFactory.decodeStream(stream);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The host's part: binding the connector service hands TabActivity the service's own binder. */
    @Before
    public void serviceBinds() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VaniVidhyashramConnectorService.class),
                Robolectric.buildService(VaniVidhyashramConnectorService.class).get().onBind(null));
    }

    @Test
    public void confirmThenOkShowsConfirmedAndTheServerGets502() {
        TabActivity tab = login();
        String id = "ent" + System.nanoTime(), today = DatePickerUtil.getCurrentDateOnly();
        String day = DatePickerUtil.addDateToStringDate(today, 5).replace('-', '/');
        receive(schoolMessage(id, "ENT", "TXT", "{\"title\":\"Science fair\",\"description\":\"Bring your model\",\"senderName\":\"Lakshmi Narayanan\","
                + "\"start_date\":\"" + day + "\",\"end_date\":\"" + day + "\"}", today));
        TextView confirm = row(tab, id).findViewById(R.id.eventConfirm);
        assertEquals("CONFIRM", confirm.getText().toString());

        confirm.performClick();
        assertEquals("Are you sure about confirming this event? (Confirming the event cannot be reverted)", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CONFIRMED", confirm.getText().toString());
        assertEquals(1, rows("event_tb", "msgid=? and status=?", id, "C"));
        waitFor("the status 502 at the server", () -> SchoolServer.statuses(id).stream().anyMatch(s -> s.has("status") && "502".equals(s.get("status").getAsString())));
    }

    /** The row of the chat list that shows the message, once the list holds it. */
    private static View row(TabActivity tab, String msgId) {
        waitFor("the row of " + msgId, () -> laidOutRow(tab, msgId) != null);
        View row = laidOutRow(tab, msgId);
        assertTrue(row.isShown());
        return row;
    }

    private static View laidOutRow(TabActivity tab, String msgId) {
        RecyclerView list = tab.findViewById(R.id.msgListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (msgId.equals(((TextView) list.getChildAt(i).findViewById(R.id.msgId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
