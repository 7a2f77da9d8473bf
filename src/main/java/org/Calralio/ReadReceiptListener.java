/*
 * Handles an incoming read receipt by marking the referenced message as read. The callback hands
 * the work to the main thread, where the stored row's status is rewritten to R through the
 * database helper. Only when that update succeeds does it refresh the on-screen status, if the tab
 * screen is active, and update the cached recent message for the sender. The MsgLoader singleton
 * is the shared in-memory cache touched here.
 */
package org.Calralio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;

import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.calvaVel.ReadReceiptReceivedListener;
import org.jivesoftware.smack.packet.Stanza;

public class ReadReceiptListener implements ReadReceiptReceivedListener {
    private static String TAG="ReceiptListener";
    Context context;
    MsgLoader msgLoader=MsgLoader.getInstance();
    public ReadReceiptListener(Context context){
        this.context=context;
    }
    @Override
    public void onReceiptReceived(final String fromid,final String toid,final String msgid, Stanza packet) {

        Log.d(TAG, "Inside read recipt");
        Log.d(TAG, "From ID: " + fromid);
        Log.d(TAG, "To ID: " + toid);
        Log.d(TAG, "msg ID: " + msgid);
        Log.d(TAG, "Packet received : " + packet);

        // The status change runs on the main looper, not on the thread that delivered the receipt.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateMsgStatus(msgid,"R",fromid);
            }
        });

    }

    /**
     * action is the status code written to the row and the cache; fromId keys the recent-message
     * map. Any exception is logged and swallowed, so callers see no failure.
     */
    public void updateMsgStatus(final String msgId,final String action,String fromId){
        try {
            MsgInfo msg = new MsgInfo();
            msg.setMsgStatus(action);
            String json = Converter.convertMsgInfoToJson(msg);
            String whereClause = "msgid=?";
            String[] whereArgs = {msgId};
            if (DBHandler.updateAndDeleteHandler("msginfo_tb",json, whereClause, whereArgs, true, context)) {
                if (TabActivity.active) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //Update status on screen
                            TabActivity.recentMessageStatus(context,msgId);
                            msgLoader.updateMessageStatus(msgId,action);
                        }
                    });
                }
                // The recent-message entry is looked up by sender but stored back under its
                // receiver.
                MsgInfo msgInfo=msgLoader.getMsgHashmap().get(fromId);
                if(msgInfo!=null){
                    msgInfo.setMsgStatus(action);
                    msgLoader.storeRecentMsgFromHashmap(msgInfo.getReceiver(),msgInfo);
                }
            }
        }catch (Exception e){
            Log.e(TAG, "updateMsgStatus exp : " + e.toString());
        }
    }

}
