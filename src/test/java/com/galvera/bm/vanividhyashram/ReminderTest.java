/*
 * Checks that an unpaid payment makes the alarm raise a reminder, and that the reminder opens the
 * intro screen, whose skip button leads on to the splash screen. The broadcast goes through
 * alarm(), which reports the AlarmService intent it caused. The test then builds that service by
 * hand with the same intent and reads its notification from the shadow NotificationManager.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.galvera.bm.vanividhyashram.activity.IntroActivity;
import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.utils.AlarmReceiver;
import com.galvera.bm.vanividhyashram.utils.AlarmService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Job 14: the payment reminder. */
public class ReminderTest extends AppHost {

    @Test
    public void pendingPaymentRemindsAndTheReminderLeadsToTheSplashScreen() {
        // With no unpaid row stored, the receiver starts no AlarmService, so alarm() empties the
        // started-service queue and returns null.
        assertNull("no payment pending, no reminder", alarm());

        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 5);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String today = format.format(Calendar.getInstance().getTime());
        // The payment's own dates are written yyyy/MM/dd, with the end date five days ahead. The
        // message date passed last uses dashes instead. nanoTime keeps the message id unique.
        receive(schoolMessage("pay" + System.nanoTime(), "PAY", "TXT", "{\"title\":\"Term fee\",\"description\":\"Second term\",\"paymentId\":\"PY7\","
                + "\"paymentAmount\":\"4500\",\"paymentDate\":\"" + today + "\",\"end_date\":\"" + format.format(due.getTime()) + "\"}", today.replace('/', '-')));
        // Receiving the PAY message stores exactly one payment row with status N, the unpaid state
        // that the reminder counts.
        assertEquals(1, rows("payment_tb", "status=?", "N"));

        Intent started = alarm();
        AlarmService service = Robolectric.buildService(AlarmService.class, started).create().get();
        // onStartCommand is called again by hand, because buildService().create() does not deliver
        // the start intent.
        assertEquals("not recreated later without the reminder's extras", Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertTrue(String.valueOf(shadowOf(notification).getContentTitle()).endsWith("1 PAYMENT(S) PENDING"));
        // getSavedIntent gives the Intent wrapped by the notification's PendingIntent, which is
        // the screen a tap would open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, open).setup().get();
        intro.findViewById(R.id.skip).performClick();
        assertEquals(SplashscreenActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Sends the alarm's broadcast; the AlarmService intent that it started, or null. */
    private Intent alarm() {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Each call pops the next started service in order. Services other than AlarmService are
        // skipped, and the loop ends once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AlarmService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
