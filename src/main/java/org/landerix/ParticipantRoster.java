/*
 * A roster status that only logs its jid, online flag and status; the given context and text view
 * are not touched.
 */
package org.landerix;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class ParticipantRoster extends RosterStatus {
    private String TAG = "ParticipantRoster";

    @Override
    public void setMyStatus(Context c, TextView textView) {
        Log.d(TAG, "Partcipant id " + getJid());
        Log.d(TAG, "Partcipant Online " + isOnline());
        Log.d(TAG, "Partcipant Status " + getStatus());
    }
}
