/*
 * On each broadcast it loads the pending payments and, if there are any, starts AlarmService with
 * a title and message so that service posts the reminder notification. When none are pending
 * nothing is started.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvera.bm.vanividhyashram.R;

import java.util.ArrayList;

import org.landerix.MsgInfo;

public class AlarmReceiver extends BroadcastReceiver {
    ArrayList<MsgInfo> payments = new ArrayList<>();
    String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        payments.addAll(Util.loadPendingPayments(context));


        if (payments.size() > 0) {

            Log.d(TAG, "Pending payment : " + payments.size());

            // With three payments pending this gives the app name, a line break, then " 3
            // PAYMENT(S) PENDING".
            String title = context.getResources().getString(R.string.app_name) + "\n " + payments.size() + " PAYMENT(S) PENDING";

            Log.d(TAG, "title : " + title);

            String data = "Open payment section to view pending payments. Please ignore if payment is done already..";
            Log.d(TAG, "data : " + data);


            Intent i = new Intent(context, AlarmService.class);
            i.putExtra("TITLE", title);
            i.putExtra("DATA", data);
            context.startService(i);


        }


    }


}
