/*
 * Starts the connector service when this receiver gets a broadcast, but only while the device is
 * online. setAlarm starts that service on a new thread if it is not already running, then
 * schedules a broadcast back to this receiver one hour later. showNotification posts a
 * notification whose tap starts the service, then calls setAlarm.
 */
package org.garmeren;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.galvera.bm.vanividhyashram.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;

import org.landerix.Payment;

public class VaniVidhyashramWakefulServiceReceiver extends WakefulBroadcastReceiver {
	public static ArrayList<Payment> payments = new ArrayList<Payment>();
	private static final String TAG = "WakefulReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Starting wakeful broadcast receiver");
		// When offline nothing is started and no alarm is set here.
		if (Util.isOnline(context)) {
			Intent service = new Intent(context, VaniVidhyashramConnectorService.class);
			// The wake lock taken here is held until the service signals completion for this
			// intent.
			startWakefulService(context, service);
		} else {
			Log.d(TAG, "Phone is not in network. So not establishing connection");
		}
	}

	private void showNotification(Context context) {
		try {
			
			PendingIntent contentIntent = PendingIntent.getService(context, 0, new Intent(context, VaniVidhyashramConnectorService.class), 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle("ASPAP Notification").setContentText("Asap Monitoring");
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new notification replace the previous one.
			mNotificationManager.notify(1, mBuilder.build());
			setAlarm(context);
		} catch (Exception e) {
			Log.e(TAG, "showNotification exp : " + e.toString());
		}
	}
	
	public void setAlarm(final Context context) {
		Log.d(TAG, "Alrm SET !!");
		
		// Skipping the start when running avoids a second start request.
		if (Util.isMyServiceRunning(VaniVidhyashramConnectorService.class, context)) {
			Log.d(TAG, "Service found and running");
		} else {
			Log.d(TAG, "Service not found and running");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Intent service = new Intent(context, VaniVidhyashramConnectorService.class);
					context.startService(service);
				}
			}).start();
		}
		
		// schedule the next trigger one hour from now
		Calendar cal = Calendar.getInstance();
		// For example, a call at 10:15 schedules 11:15.
		cal.add(Calendar.HOUR, 1);
		// The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
		// replaces the pending alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 192837, new Intent(context, VaniVidhyashramWakefulServiceReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
}
