/*
 * Turns a start request into one reminder notification. onStartCommand reads the TITLE and DATA
 * extras that AlarmReceiver sets, builds a notification whose tap opens IntroActivity, and posts
 * it. It then stops the service for that start id. Nothing carries over between starts except the
 * cached NotificationManager, and binding is not offered because onBind returns null.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.activity.IntroActivity;

public class AlarmService extends Service {

    String TAG = AlarmService.class.getSimpleName();
    private NotificationManager mManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "Intent : " + intent);

        String tile = intent.getStringExtra("TITLE");
        String data = intent.getStringExtra("DATA");

        Log.d(TAG, "tile : " + tile);
        Log.d(TAG, "data : " + data);

        mManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this.getApplicationContext(), IntroActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for IntroActivity
        // across reminders, updating it rather than creating another.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setContentIntent(pendingNotificationIntent);


        builder.setSmallIcon(R.mipmap.ic_launcher);


        // sets the background color of the notification icon
        builder.setColor(Color.parseColor("#443996"));


        builder.setContentTitle(tile);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();


        // InboxStyle shows DATA as a single line in the expanded view.
        style.addLine(data);

        builder.setStyle(style);


        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);

        // Red light, 1000 ms on and 100 ms off, on devices that honour notification lights.
        builder.setLights(Color.RED, 1000, 100);


        // The fixed id 0 makes each new reminder replace the previous one instead of stacking.
        mManager.notify(0, builder.build());


        // The reminder is posted, so the service stops; START_NOT_STICKY keeps the system from
        // recreating it with a null intent if its process is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
