/*
 * Forwards each message event to the RecentMessage given at construction, one call per method,
 * with arguments passed on unchanged.
 */
package org.landerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

public class RecentMsg {
    private RecentMessage recentMessage;

    /**
     * Each instance stays bound to one receiver for its whole life; no setter can swap it.
     */
    public RecentMsg(RecentMessage rm) {
        this.recentMessage = rm;
    }

    public void setMessage(MsgInfo complete) {
        recentMessage.updateRecentMessage(complete);
    }

    public void deleteMessage(String msgId) {
        // Deletion goes through the two-argument updateRecentMessage with the flag set to true.
        recentMessage.updateRecentMessage(msgId, true);
    }

    public void setMessageView(Context c, String msgId) {
        recentMessage.changeMsgStatus(c, msgId);
    }

    public void setTaskMessageView(String msgId, String status, String jid) {
        recentMessage.changeTaskStatus(msgId, status, jid);

    }

    public void setImageMessageView(String msgId, Bitmap bitmap) {
        recentMessage.setImageBitmap(msgId, bitmap);
    }

    public void setAudioProgress(String msgId, MediaPlayer player) {
        recentMessage.changeAudioProgress(msgId, player);
    }

}
