package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.PaymentActivity;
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

/** Job 7: pay a fee from its row in the chat tab. */
@Config(shadows = {PaymentTest.NoSyncPending.class, PaymentTest.UndecodableIsNull.class})
public class PaymentTest extends AppHost {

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
    public void payNowConfirmAndPayThenBackCancelsAnother() {
        TabActivity tab = login();
        String today = DatePickerUtil.getCurrentDateOnly(), paid = "pay" + System.nanoTime(), cancelled = "pay" + System.nanoTime();
        receive(schoolMessage(paid, "PAY", "TXT", fee("Term fee", "PID1"), today));
        receive(schoolMessage(cancelled, "PAY", "TXT", fee("Bus fee", "PID2"), today));

        PaymentActivity payment = openPayment(tab, paid);
        payment.findViewById(R.id.make_payment_button).performClick();
        assertEquals(1, rows("payment_tb", "msgid=? and status=? and paymentDate=?", paid, "P", today));
        assertEquals("Your payment has been made successfully.", latestAlert());
        waitFor("the status 601 with the payment date at the server", () -> SchoolServer.statuses(paid).stream()
                .anyMatch(s -> s.has("status") && "601".equals(s.get("status").getAsString()) && today.equals(s.get("paymentDate").getAsString())));

        payment = openPayment(tab, cancelled);
        payment.onBackPressed();
        assertEquals("Are you sure about cancelling the current payment?", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
        assertEquals(1, rows("payment_tb", "msgid=? and status=?", cancelled, "C"));
    }

    private static String fee(String title, String paymentId) {
        String due = DatePickerUtil.addDateToStringDate(DatePickerUtil.getCurrentDateOnly(), 10).replace('-', '/');
        return "{\"title\":\"" + title + "\",\"description\":\"Due this month\",\"senderName\":\"Lakshmi Narayanan\",\"paymentId\":\"" + paymentId
                + "\",\"paymentAmount\":\"1500\",\"start_date\":\"" + due + "\",\"end_date\":\"" + due + "\"}";
    }

    /** Taps PAY NOW on the row, CONFIRM on the confirmation, and opens the payment screen that starts. */
    private static PaymentActivity openPayment(TabActivity tab, String msgId) {
        View row = row(tab, msgId);
        assertEquals("PAY NOW", ((TextView) row.findViewById(R.id.payment_status)).getText().toString());
        row.findViewById(R.id.task_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted(tab);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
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
