/*
 * Receives two PAY messages due ten days ahead and opens the payment screen for each one: PAY NOW
 * on the row, then the positive button on the alert. Paying the first one writes payment_tb status
 * P with today's date, shows the success alert and gets 601 with the payment date to the server.
 * After the main screen comes back, its row reads PAID with the paid-on date. For the second
 * payment, back and confirm cancel it, leaving status C. openPayment checks the row's label, taps
 * through and builds the PaymentActivity from the intent that was started.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.PaymentActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SchoolServer;

/** Job 7: pay a fee from its row in the chat tab. */
public class PaymentTest extends AppHost {

    @Test
    public void payNowConfirmAndPayThenBackCancelsAnother() {
        // The controller is kept so that the main screen can be paused, stopped and later
        // restarted around the payment screen.
        ActivityController<TabActivity> main = Robolectric.buildActivity(TabActivity.class, loginForm()).setup();
        TabActivity tab = main.get();
        String today = DatePickerUtil.getCurrentDateOnly(), paid = "pay" + System.nanoTime(), cancelled = "pay" + System.nanoTime();
        receive(schoolMessage(paid, "PAY", "TXT", fee("Term fee", "PID1"), today));
        receive(schoolMessage(cancelled, "PAY", "TXT", fee("Bus fee", "PID2"), today));

        PaymentActivity payment = openPayment(tab, paid);
        // The main screen is paused and stopped while the payment screen is in front.
        main.pause().stop();
        payment.findViewById(R.id.make_payment_button).performClick();
        // The P row and today's paymentDate are written before the button's click returns, so this
        // is checked without waiting.
        assertEquals(1, rows("payment_tb", "msgid=? and status=? and paymentDate=?", paid, "P", today));
        assertEquals("Your payment has been made successfully.", latestAlert());
        // Polls the statuses the server holds for this id until one has status 601 and paymentDate
        // equal to today; has skips entries that carry no status.
        waitFor("the status 601 with the payment date at the server", () -> SchoolServer.statuses(paid).stream()
                .anyMatch(s -> s.has("status") && "601".equals(s.get("status").getAsString()) && today.equals(s.get("paymentDate").getAsString())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
        // Restarting and resuming the main screen is what makes the row show PAID; the test reads
        // it only afterwards.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PAID", ((TextView) row(tab, paid).findViewById(R.id.payment_status)).getText().toString());
        // convertDateAndTime turns today's yyyy-MM-dd day into the form that follows "Paid on: "
        // in the row.
        assertEquals("Paid on: " + DatePickerUtil.convertDateAndTime("yyyy-MM-dd", today), ((TextView) row(tab, paid).findViewById(R.id.event_date)).getText().toString());

        payment = openPayment(tab, cancelled);
        // Back asks before cancelling; the positive button marks the payment C and finishes the
        // screen.
        payment.onBackPressed();
        assertEquals("Are you sure about cancelling the current payment?", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
        assertEquals(1, rows("payment_tb", "msgid=? and status=?", cancelled, "C"));
    }

    private static String fee(String title, String paymentId) {
        // The due date is ten days after today, with slashes as the bean's dates use.
        String due = DatePickerUtil.addDateToStringDate(DatePickerUtil.getCurrentDateOnly(), 10).replace('-', '/');
        // The amount is the string 1500, and paymentId lets each fee be told apart.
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
        // The started activity is only recorded, so the intent is taken and a real PaymentActivity
        // is built from it.
        Intent next = nextStarted(tab);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
    }

}
