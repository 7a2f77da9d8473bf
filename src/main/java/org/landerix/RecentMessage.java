/*
 * Declares the callbacks a recent-message screen implements: adding a message, changing message or
 * task status, setting an image, tracking audio progress, and deleting by id.
 */
package org.landerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

public interface RecentMessage {
    public void updateRecentMessage(MsgInfo info);

    public void changeMsgStatus(Context c, String msgId);

    public void changeTaskStatus(String msgId, String status, String jid);

    public void setImageBitmap(String msgId, Bitmap bitmap);

    public void changeAudioProgress(String msgId, MediaPlayer player);

    public void updateRecentMessage(String msgId, boolean isDelete);
}
