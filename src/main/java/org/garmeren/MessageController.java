/*
 * Stores an incoming or deleted chat message in the local database and updates the screen and
 * notifications for it, all through one shared instance. setMessage stores the message and context
 * in fields, and insertMessage or deleteMessage then reads them, so setMessage must come first.
 * insertMessage decrypts the body and sends leave messages to leave_tb. Any other message becomes
 * a msginfo_tb row, plus a row chosen by source in the task, event and calendar, or payment
 * tables, and then either reaches the tab screen or is cached and notified. messageParser adds one
 * summary line per message id to the static newMsg map, and showNotification rebuilds a single
 * inbox notification from every entry in that map.
 */
package org.garmeren;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.fragment.LeaveFragment;
import com.galvera.bm.vanividhyashram.imageloader.ImageLoader;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;
import com.galvera.vani_vidhyaashram.R;

import java.util.HashMap;
import java.util.TimeZone;

import org.landerix.CalendarBean;
import org.landerix.LeaveBean;
import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.Payment;
import org.landerix.Task;
import org.jivesoftware.smack.util.StringUtils;

/**
 *
 * Actual processing code are available here for chat and GroupChat stanza
 * 
 */

public class MessageController {

    // Declaration of variables
    public static HashMap<String, String> newMsg = new HashMap<>();
    /**
     * Record that insertMessage builds for the current message and passes to the database, the tab
     * screen, MsgLoader and messageParser.
     */
    private MsgInfo msgInfo;
    /**
     * Set by setMessage; insertMessage and deleteMessage read only this field, not parameters.
     */
    private ChatMessage chatMessage;
    private Context context;
    private MsgLoader msgLoader;
    private String msgType;
    private String userName;
    private Task task;
    private Payment payment;
    /**
     * Parsed JSON body, overwritten by insertMessage, deleteMessage and messageParser, so it
     * always holds whichever body was parsed last.
     */
    private MessageBean messageBean;
    /**
     * Result of the last insertMessage, taken from the msginfo_tb row counts before and after the
     * insert.
     */
    public boolean isNewMessage = false;
    private CalendarBean calendarBean;
    private String replyStatus;
    private ImageLoader imageLoader;
    private final static String TAG = MessageController.class.getSimpleName();
    /**
     * Cleared by the first getInstance call that finds no instance, so only that caller sleeps 100
     * ms before creating it.
     */
    private static boolean thread = true;
    private LeaveBean leaveBean;

    // Initialization
    private MessageController() {
        msgLoader = MsgLoader.getInstance();
        messageBean = new MessageBean();
    }

    /**
     * volatile, so a thread that sees a non-null instance outside the lock also sees it fully
     * constructed.
     */
    public static volatile MessageController instance = null;

    /**
     * Double-checked creation: the outer null check avoids locking once the instance exists, and
     * the inner check under the class lock stops two threads that both passed the outer check from
     * building two instances.
     */
    public static MessageController getInstance() {  //Singleton class of MessageController
        if (instance == null) {
            if (thread) {
                thread = false;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            synchronized (MessageController.class) {
                if (instance == null) {
                    instance = new MessageController();
                }

            }
        }
        return instance;
    }

    public static Integer getCalendarCount(Context c) { //get Calender event count from Database
        String count = "";
        try {
            // DBHandler returns the single COUNT value as a string.
            count = DBHandler.selectHandler("calendar_tb", null, "SELECT count(1) FROM calendar_tb", null, "RAW", false,
                    true, false, c);
            // A null or empty result gives 0, and a non-numeric string makes parseInt throw, which
            // the catch logs and also turns into 0.
            if (StringUtils.isNullOrEmpty(count)) {
                return 0;
            } else {
                return Integer.parseInt(count);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

    /**
     * Same pattern as getCalendarCount against msginfo_tb; insertMessage calls it just before and
     * just after its insert.
     */
    public static Integer getMessageCount(Context c) {   //get Message Count from Database
        String count = "";
        try {
            Log.w("Message controller ", "line 104 ");
            count = DBHandler.selectHandler("msginfo_tb", null, "SELECT count(1) FROM msginfo_tb", null, "RAW", false,
                    true, false, c);
            Log.w("Message controller ", "line 107 " + count);
            if (StringUtils.isNullOrEmpty(count)) {
                return 0;
            } else {
                return Integer.parseInt(count);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

    public void setMessage(ChatMessage chatMessage, Context context) {
        this.chatMessage = chatMessage;
        this.context = context;
        // A new ImageLoader is bound to each context passed in, and the media download in
        // insertMessage uses it.
        imageLoader = new ImageLoader(context);

    }

    public void insertMessage() { // insert message to data base and preview screen
        // Marks the shared flag as an insert; deleteMessage sets it to true.
        StaticValues.DELETE = false;
        try {
            replyStatus = "N";
            Log.d(TAG, "insertMessage : cxhatact active : " + TabActivity.active);
            // The body arrives encrypted and is replaced with the decrypted text before any JSON
            // parsing, which every later step depends on.
            String decryptData = StaticValues.securityAES_RES.getDecryptData(chatMessage.body);
            chatMessage.setBody(decryptData);
            // Leave messages never reach msginfo_tb: the body updates the leave_tb row whose
            // leaveId equals the message id, and the leave list reloads if the tab activity
            // exists.
            if (chatMessage.getSource().equals("LEV")) {
                leaveBean = Converter.convertJsonToLeaveBean(chatMessage.body);
                DBHandler.updateAndDeleteHandler("leave_tb", chatMessage.body, "leaveId = ?",
                        new String[]{chatMessage.msgId}, true, context);
                if (TabActivity.instance != null) {
                    LeaveFragment.loadLeaveList(TabActivity.instance);
                }
            } else {
                Log.d(TAG, "TabActivity.active : " + TabActivity.active);
                // The two MsgInfo builds differ only in one flag argument, "R" when the tab
                // activity is active and "N" when it is not.
                if (TabActivity.active) {
                    msgInfo = new MsgInfo(chatMessage.msgId, chatMessage.body, chatMessage.sender,
                            chatMessage.receiver, chatMessage.getAttachmentType(), chatMessage.getSource(),
                            chatMessage.Date, chatMessage.Time, null, null, null, null, "I", "D",
                            "R", replyStatus, null, null, "N");
                } else {
                    msgInfo = new MsgInfo(chatMessage.msgId, chatMessage.body, chatMessage.sender,
                            chatMessage.receiver, chatMessage.getAttachmentType(), chatMessage.getSource(),
                            chatMessage.Date, chatMessage.Time, null, null, null, null, "I", "D",
                            "N", replyStatus, null, null, "N");
                }
                // The parsed body supplies the fields for the per-source rows and the media URL
                // below.
                messageBean = Converter.gson.fromJson(chatMessage.body, MessageBean.class);
                Log.w("Message controller  ", "line 151 " + msgInfo.getMessage());
                // A message counts as new only if the msginfo_tb row count grew across the insert.
                // For example, 5 before and 6 after sets isNewMessage; a duplicate clears it.
                int previousCount = getMessageCount(context);
                Log.d(TAG, "Inserting msg in DB");
                boolean inserted = DBHandler.insertHandler("msginfo_tb", Converter.convertMsgInfoToJson(msgInfo),
                        context);
                Log.d(TAG, "Inserting msg in DB : " + inserted + " : value : "
                        + Converter.convertMsgInfoToJson(msgInfo));
                int currentCount = getMessageCount(context);
                isNewMessage = currentCount > previousCount;
                // Inner try: a failure in the per-source rows, the device calendar or the media
                // download is logged and the source is reset to MSG, while the msginfo_tb row
                // stays and the screen and notification steps below still run.
                try {

                    Log.d(TAG, "chatMessage.getSource() : " + chatMessage.getSource());
                    if (chatMessage.getSource().equalsIgnoreCase("TSK")) {
                        Log.d(TAG, "NEW TASK MESSAGE");
                        task = new Task(chatMessage.msgId, chatMessage.getSender(), "N", chatMessage.Date, "N");
                        inserted = DBHandler.insertHandler("task_tb", Converter.convertTaskToJson(task), context);
                        Log.d(TAG, "insertHandler : " + inserted);
                    } else if (chatMessage.getSource().equalsIgnoreCase("ENT")) {
                        // Events write a task-shaped row to event_tb and a calendar_tb row; each
                        // slash in the start and end dates becomes a hyphen first.
                        task = new Task(chatMessage.msgId, chatMessage.getSender(), "N", chatMessage.Date, "N");
                        inserted = DBHandler.insertHandler("event_tb", Converter.convertTaskToJson(task), context);
                        calendarBean = new CalendarBean(messageBean.getTitle(), messageBean.getDescription(),
                                messageBean.getSenderName(), messageBean.getStart_date().replaceAll("/", "-"),
                                messageBean.getEnd_date().replaceAll("/", "-"), chatMessage.msgId, "ENT");
                        inserted = DBHandler.insertHandler("calendar_tb",
                                Converter.convertCalendarBeanToJson(calendarBean), context);
                    } else if (chatMessage.getSource().equalsIgnoreCase("PAY")) {
                        Log.d(TAG, "Inside Pay");
                        // The payment row takes its id, amount, date and end date from the parsed
                        // body, not from the chat message.
                        payment = new Payment(messageBean.getPaymentId(), chatMessage.msgId, chatMessage.getSender(),
                                messageBean.getPaymentAmount(), messageBean.getPaymentDate(), "N",
                                messageBean.getEnd_date(), "N");
                        inserted = DBHandler.insertHandler("payment_tb",
                                Converter.gson.toJson(payment), context);

                        if (inserted) {
                            Log.d(TAG, "Inside Pay sucess");
                        }
                        // Also inserts an event into the device calendar through the
                        // CalendarContract provider, using calendar id 1, running from the payment
                        // date to the end date in milliseconds, with an alarm, in the device
                        // default time zone; if calendar access is refused, the inner catch
                        // handles the exception.
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.CALENDAR_ID, 1);
                        values.put(CalendarContract.Events.TITLE, messageBean.getTitle());
                        values.put(CalendarContract.Events.DESCRIPTION, messageBean.getDescription());
                        values.put(CalendarContract.Events.DTSTART,
                                DatePickerUtil.convertDateToMilliseconds(messageBean.getPaymentDate()));
                        values.put(CalendarContract.Events.DTEND,
                                DatePickerUtil.convertDateToMilliseconds(messageBean.getEnd_date()));
                        values.put(CalendarContract.Events.ALL_DAY, 0); // 0 for false, 1 for true
                        values.put(CalendarContract.Events.HAS_ALARM, 1); // 0 for false, 1 for true
                        String timeZone = TimeZone.getDefault().getID();
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
                        Uri calendarUri = Uri.parse("content://com.android.calendar/events");
                        context.getContentResolver().insert(calendarUri, values);
                    }
                    Log.d(TAG, "MSG TYPE :" + msgInfo.getType());
                    // ImageDownloader
                    if ((messageBean.getUrl() != null
                            && (msgInfo.getType().equalsIgnoreCase("IMG")
                            || msgInfo.getType().equalsIgnoreCase("VID")))) {
                        Log.d(TAG, "Mimetype : " + chatMessage.getMimeType());
                        imageLoader.imageDownloader(messageBean.getUrl(), msgInfo, false, chatMessage.getMimeType(), "");
                    }

                } catch (Exception e) {
                    Log.e(TAG, "insertMessage side record exp : " + e.toString());
                    chatMessage.setSource("MSG");
                }
                Log.d(TAG, "ACTVITY VISIBLE 1:" + TabActivity.active);
                // Non-reply messages while the service is not marked destroyed go to the tab
                // screen, if new, and then to a background sender update. Any other message is
                // cached in MsgLoader and, if new, is notified before it goes to the tab screen.
                if (!chatMessage.isReply && !VaniVidhyashramConnectorService.isDestroyed) {
                    Log.d(TAG, "ACTVITY VISIBLE 2:" + TabActivity.active);
                    if (isNewMessage) {
                        TabActivity.recentMessage(msgInfo);
                    }
                    // A final local copy, so the background thread keeps this message even if a
                    // later insertMessage replaces the msgInfo field.
                    final MsgInfo seen = msgInfo;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Util.updateSenderMessages(seen, context, true);
                        }
                    }).start();
                } else {
                    Log.d(TAG, "ACTVITY VISIBLE 3:" + TabActivity.active);
                    msgLoader.storeRecentMsgFromHashmap(msgInfo.getSender(), msgInfo);
                    Log.d(TAG, "currentCount : " + currentCount);
                    Log.d(TAG, "previousCount : " + previousCount);
                    // Only rows that raised the count are notified, so a duplicate delivery adds
                    // no newMsg line and raises no notification.
                    if (isNewMessage) {
                        messageParser(msgInfo, context);
                        TabActivity.recentMessage(msgInfo);
                    }
                }
                Log.d(TAG, "process msg end tbname : " + StaticValues.tableName);
            }
        } catch (Exception e) {
            Log.e("Check EXP", e.toString());
        }

    }

    public void deleteMessage() { // Delete Message
        StaticValues.DELETE = true;
        // Parsed before the try, so a body that gson cannot parse throws out of this method to the
        // caller.
        messageBean = Converter.gson.fromJson(chatMessage.body, MessageBean.class);
        try {
            Log.d(TAG, "deleteMessage : chatact active : " + TabActivity.active);
            // Removes the msginfo_tb row by message id before the per-source row, so the main row
            // goes even if the per-source step fails.
            boolean deleted = DBHandler.updateAndDeleteHandler("msginfo_tb", null, "msgId = ?",
                    new String[]{chatMessage.msgId}, false, context);
            Log.d(TAG, "deleteMessage : " + deleted);
            try {
                if (chatMessage.getSource().equalsIgnoreCase("TSK")) {
                    DBHandler.updateAndDeleteHandler("task_tb", null, "msgId = ?", new String[]{chatMessage.msgId}, false, context);
                } else if (chatMessage.getSource().equalsIgnoreCase("ENT")) {
                    DBHandler.updateAndDeleteHandler("event_tb", null, "msgId = ?", new String[]{chatMessage.msgId}, false, context);
                } else if (chatMessage.getSource().equalsIgnoreCase("PAY")) {
                    Log.d(TAG, "Inside Pay");
                    DBHandler.updateAndDeleteHandler("payment_tb", null, "msgId = ?", new String[]{chatMessage.msgId}, false, context);
                }
                Log.d(TAG, "MSG TYPE :" + msgInfo.getType());
            } catch (Exception e) {
                chatMessage.setSource("MSG");

            }
            if (TabActivity.active) {
                TabActivity.deleteMessage(chatMessage.msgId);
            }
        } catch (Exception e) {
            Log.d("Check EXP", e.toString());
        }

    }

    /**
     * Keyed by message id, so a repeated id replaces its line instead of adding one; for example,
     * sender name A with description Hi stores "A:Hi" plus a newline.
     */
    public void messageParser(MsgInfo msgInfo, Context context) { // Message parser to parse the received msg from
        // Openfire to useable format
        try {
            messageBean = Converter.gson.fromJson(msgInfo.getMessage(), MessageBean.class);
            userName = messageBean.getSenderName();
            if (msgInfo.getMessage() != null) {
                newMsg.put(msgInfo.getMsgid(), userName + ":" + messageBean.getDescription() + "\n");
            } else if (msgInfo.getType().equalsIgnoreCase("IMG")) {
                newMsg.put(msgInfo.getMsgid(), userName + ":Image Received\n");
            } else if (msgInfo.getType().equalsIgnoreCase("VID")) {
                newMsg.put(msgInfo.getMsgid(), userName + ":Video Received\n");
            } else if (msgInfo.getType().equalsIgnoreCase("DOC")) {
                newMsg.put(msgInfo.getMsgid(), userName + ":Document Received\n");
            } else if (msgInfo.getType().equalsIgnoreCase("AUD")) {
                newMsg.put(msgInfo.getMsgid(), userName + ":Audio Received\n");
            }
            // Any exception while parsing or notifying is logged.
            showNotification();
        } catch (Exception e) {
            Log.e(TAG, "messageParser exp : " + e.toString());
        }
    }

    /**
     * Uses the context field from setMessage, not messageParser's parameter. Each call replaces
     * the notification under StaticValues.NOTIFICATION_ID: three newMsg entries give the title "3
     * New Messages" and three inbox lines.
     */
    private void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, TabActivity.class);
        // CLEAR_TOP brings an existing TabActivity to the top instead of stacking a new one when
        // the notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setColor(Color.parseColor("#443996"));
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(newMsg.size() + " New Messages");
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(newMsg.size() + " New Messages");
        for (Object key : newMsg.keySet()) {
            String keyStr = key.toString();
            inboxStyle.addLine(newMsg.get(keyStr));
        }
        mBuilder.setStyle(inboxStyle);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        mBuilder.setAutoCancel(true);
        // Red light, 1000 ms on and 100 ms off.
        mBuilder.setLights(Color.RED, 1000, 100);
        mBuilder.setContentIntent(pending);
        mNotificationManager.notify(StaticValues.NOTIFICATION_ID, mBuilder.build());
    }

}
