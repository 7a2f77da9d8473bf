/*
 * Pushes changes recorded in the local database to a remote server whenever the Android sync
 * framework runs this adapter. onPerformSync takes a table name from the sync extras and passes it
 * to handleSyncRequestFromLocalDBToServer, which first starts the chat connector service and then
 * picks one branch for that table. Pending chat messages go out over the connector's xmpp
 * connection, while message, task, event and payment status changes are read from the local
 * database and posted with one HttpAsynctask per row. When StaticValues.DELETE is set, each table
 * branch posts a single delete request instead of statuses. The methods share instance fields such
 * as txn_msg, code, isReply and subMsgId, so each call overwrites what the previous one left in
 * them.
 */
package com.galvera.bm.vanividhyashram.syncservice;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.galvera.bm.vanividhyashram.accounts.GenericAccountService;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.util.ArrayList;

import org.landerix.Attachment;
import org.landerix.MsgInfo;
import org.landerix.Participant;
import org.landerix.Payment;
import org.landerix.PaymentStatusBean;
import org.landerix.StatusBean;
import org.landerix.Task;
import org.garmeren.ChatMessage;
import org.garmeren.VaniVidhyashramConnectorService;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Built either by the sync framework through the constructor or lazily through getInstance, and
 * both paths share the static Context below.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    static String TAG = "SYNCADAPTER";
    /**
     * Static and reassigned by every constructor call, so it holds the Context of the adapter
     * built most recently; every database, preference and service call in this class goes through
     * it.
     */
    public static Context mcontext;
    /**
     * Lazily created singleton that getInstance returns.
     */
    private static SyncAdapter instance;
    private int condition = 0;
    private boolean isFromBroadcastRec;
    private ArrayList<MsgInfo> msgInfos = new ArrayList<>();
    private VaniVidhyashramConnectorService mService;
    private Participant myParticipant;
    private String txn_msg;
    private String result;
    private String[] whereArgs;
    /**
     * Status code sent to the server; each loop assigns it from the current row before setStatus,
     * and a row that matches no branch keeps the previous value.
     */
    private String code = null;
    /**
     * subMsgId and isReply are set per message in handleMessageRequests and read by
     * sendTextMessage, so they must be assigned before each send.
     */
    private String subMsgId;
    private boolean isReply = false;
    private ArrayList<Task> taskStatusInfo = new ArrayList<>();
    private ArrayList<Payment> paymentStatusInfo = new ArrayList<>();
    private StatusBean statusBean = new StatusBean();
    private PaymentStatusBean paymentStatusBean = new PaymentStatusBean();
    private Bundle bundle;
    private Task tempTaskBean;
    /**
     * Overwritten by onPerformSync from the extras and again by each switch branch with the
     * canonical table name.
     */
    private String tableName;

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {

        super(context, autoInitialize);
        mcontext = context;
        Log.d(TAG, "SyncAdapter constructor");
    }

    /**
     * The new adapter receives whatever Context mcontext holds at the moment of the first call.
     */
    public static SyncAdapter getInstance() {
        if (instance == null) {
            instance = new SyncAdapter(mcontext, true);
        }
        Log.d(TAG, "getInstance");
        return instance;
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        // Stores the account for this package's account type in StaticValues.mAccount, where code
        // outside this class can read it.
        StaticValues.mAccount = GenericAccountService.GetAccount(
                "com.galvera.bm.vanividhyashram.accounts");
        // A missing "tableName" extra gives null, and the handler then does nothing.
        tableName = extras.getString("tableName");
        Log.d(TAG, "onPerformSync : " + tableName);
        handleSyncRequestFromLocalDBToServer(tableName);
    }

    public void handleSyncRequestFromLocalDBToServer(String table_name) {
        if (table_name != null) {

            Log.d(TAG, "handleSyncRequestFromLocalDBToServer table : " + table_name + " and " + StaticValues.DELETE);

            // Runs before any branch, because message sends use the connector service's static
            // xmpp connection.
            startMyService();
            // sync server and local db
            int syncCase = -1;
            // Maps the table name to a case number; an unrecognised name leaves -1 and only logs
            // through the default case. For example, "payment_tb" gives 2, which runs
            // paymentStatusSyncServer or a delete request.
            switch (table_name) {
                case "task_tb":
                    syncCase = 1;
                    break;
                case "msginfo_tb":
                    syncCase = 0;
                    break;
                case "payment_tb":
                    syncCase = 2;
                    break;
                case "event_tb":
                    syncCase = 3;
                    break;


            }
            switch (syncCase) {

                // Messages are the only table with a send step: pending rows are sent first, then
                // either the delete request or one status pass runs.
                case 0:
                    tableName = "msginfo_tb";
                    handleMessageRequests();
                    if (StaticValues.DELETE) {
                        msgDeleteSyncServer(StaticValues.DELETEMESSAGE);
                    } else {
                        // While TabActivity.active is true, read receipts are pushed; otherwise
                        // delivery receipts are pushed, so one sync never sends both.
                        if (TabActivity.active) {
                            msgReadSyncServer();
                        } else {
                            msgDeliverySyncServer();
                        }

                    }
                    break;
                case 1:
                    tableName = "task_tb";
                    // The delete branch is the same in all four cases: it posts
                    // StaticValues.DELETEMESSAGE and skips the status pass.
                    if (StaticValues.DELETE) {
                        msgDeleteSyncServer(StaticValues.DELETEMESSAGE);
                    } else {
                        taskStatusSyncServer();
                    }
                    break;
                case 2:
                    tableName = "payment_tb";
                    //Payment status sync to server
                    if (StaticValues.DELETE) {
                        msgDeleteSyncServer(StaticValues.DELETEMESSAGE);
                    } else {
                        paymentStatusSyncServer();
                    }
                    break;
                case 3:
                    tableName = "event_tb";
                    if (StaticValues.DELETE) {
                        msgDeleteSyncServer(StaticValues.DELETEMESSAGE);
                    } else {
                        eventStatusSyncServer();
                    }
                    break;

                default:
                    Log.d(TAG, "Default case Inside handleSyncRequestFromLocalDBToServer");
                    break;
            }

            Log.d(TAG, "SyncAdapter done" + tableName);

        }
    }

    /**
     * Reads unsent rows (msgStatus 'N') from tableName, which case 0 sets to msginfo_tb before the
     * call. Each row is sent as text or as a file. Because the try wraps the whole loop, an
     * exception on one row stops the rows after it and is only logged.
     */
    private void handleMessageRequests() {
        try {
            String[] selectionArgs = new String[]{"N"};
            txn_msg = DBHandler.selectHandler(tableName
                    , null
                    , "msgStatus=?"
                    , selectionArgs
                    , null
                    , false
                    , false
                    , false
                    , mcontext);
            // A null query result skips sending; an empty JSON array simply gives an empty loop.
            if (txn_msg != null) {

                msgInfos.clear();
                msgInfos = Converter.convertJsonToArrayListOfMsgInfo(txn_msg);

                for (MsgInfo msg : msgInfos) {

                    // Only a reply status of "R" (any case) marks a reply and looks up the related
                    // sub-message id; a null, empty or other status clears both fields, so one
                    // reply's values never carry over to the next message.
                    if (StringUtils.isNullOrEmpty(msg.getReplyStatus())) {
                        subMsgId = null;
                        isReply = false;
                    } else if (msg.getReplyStatus().equalsIgnoreCase("R")) {
                        subMsgId = Util.getMsgIdsBasedOnSubMsgid(msg.getMsgid(), mcontext);
                        isReply = true;
                    } else {
                        subMsgId = null;
                        isReply = false;
                    }


                    // Any type other than "TXT" (any case) is treated as an attachment loaded by
                    // message id; if none is found, the row is logged and skipped.
                    if (msg.getType().equalsIgnoreCase("TXT")) {
                        sendTextMessage(msg);
                    } else {
                        Attachment attachment = Util.loadAttachment(msg.getMsgid(), mcontext);
                        if (attachment != null) {
                            VaniVidhyashramConnectorService.xmpp.sendFile(attachment);
                        } else {
                            Log.d(TAG, "Null attachment");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception Inside handleMessageRequests:" + e);
        }
    }

    /**
     * Builds the outgoing ChatMessage from the stored row plus the isReply and subMsgId fields, so
     * callers must set those first, as handleMessageRequests does.
     */
    public void sendTextMessage(MsgInfo msg) {
        /*sending text message*/
        ChatMessage c = new ChatMessage(
                msg.getSender(),
                msg.getReceiver(),
                msg.getMessage(),
                msg.getMsgid(),
                true,
                msg.getSource(),
                msg.getType(),
                isReply,
                subMsgId);

        // Date and time are stamped at send time, not taken from the stored row.
        c.Date = DatePickerUtil.getCurrentDateOnly();
        c.Time = DatePickerUtil.getCurrentTime();
        c.senderName = Util.checkNullString(Util.getTypeOrNameBasedOnJID(
                msg.getSender(),
                mcontext,
                new String[]{"name"}));

        // The receiver's type looked up by JID decides the chat type: "U" gives one-to-one chat
        // and "G" gives group chat. Any other value leaves the ChatMessage's own default type.
        if (Util.getTypeOrNameBasedOnJID(msg.getReceiver(),
                mcontext,
                new String[]{"type"}).equals("U")) {
            c.setType(Message.Type.chat);
        } else if (Util.getTypeOrNameBasedOnJID(msg.getReceiver(),
                mcontext,
                new String[]{"type"}).equals("G")) {
            c.setType(Message.Type.groupchat);
        }

        Gson gson = new Gson();
        Log.d(TAG, "CHAT MSG :" + gson.toJson(c));
        VaniVidhyashramConnectorService.xmpp.sendMessage(c);
    }

    public VaniVidhyashramConnectorService getmService() {
        return mService;
    }


    /**
     * Makes two independent checks, and each can start the service. The first starts it when the
     * connector reports no instance; the second starts it again when the service-running check
     * fails. Both can fire in one call. Android delivers a repeat startService to an existing
     * service as another start command rather than creating a second instance. Each start runs on
     * a new thread, so this method returns without waiting for the service.
     */
    void startMyService() {
        if (!VaniVidhyashramConnectorService.isInstanceCreated()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(
                            mcontext,
                            VaniVidhyashramConnectorService.class);
                    mcontext.startService(i);
                }
            }).start();
        }
        if (Util.isMyServiceRunning(VaniVidhyashramConnectorService.class, mcontext)) {
            Log.d("", "Service found and running");
        } else {
            Log.d("", "Service is not running");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(
                            mcontext,
                            VaniVidhyashramConnectorService.class);
                    mcontext.startService(i);
                }
            }).start();
        }

    }

    // msg delivery status sync to server

    public void msgDeliverySyncServer() {

        // The participant saved under "PARTICIPANT" in shared preferences supplies the user_id put
        // in every status bean.
        myParticipant = Converter.convertJsonToParticipant(
                Util.retrieveFromSharedPrefrence(getContext(),
                        "PARTICIPANT"));

        // Selects messages marked delivered ('D') that are not yet synced ('N').
        String[] selectionArgs = new String[]{"D", "N"};

        Log.w("Sync adapter ", "line 231 ");
        txn_msg = DBHandler.selectHandler("msginfo_tb"
                , null
                , "deliveryStatus=? and sync=?"
                , selectionArgs
                , null
                , false
                , false
                , false
                , mcontext);
        if (txn_msg != null) {
            msgInfos.clear();
            msgInfos = Converter.convertJsonToArrayListOfMsgInfo(txn_msg);
            for (MsgInfo msg : msgInfos) {
                // Rows without a message id are skipped, since the server request is keyed by it.
                if (!StringUtils.isNullOrEmpty(msg.getMsgid())) {
                    statusBean = new StatusBean();
                    statusBean.setUser_id(myParticipant.getId());
                    statusBean.setMsgId(msg.getMsgid());

                    // The query already restricts rows to deliveryStatus 'D', so every row sent
                    // here gets MSG_DELIVERY.
                    if ((msg.getDeliveryStatus()).equalsIgnoreCase("D"))
                        code = StaticValues.MSG_DELIVERY;

                    statusBean.setStatus(code);
                    Log.d(TAG, "msgDeliverySyncServer : actual : "
                            + Converter.gson.toJson(statusBean));
                    // Each row fires its own asynchronous request tagged STATUSUPDATEREQ; execute
                    // returns at once, and HttpAsynctask handles the server reply.
                    new HttpAsynctask(Converter.gson.toJson(statusBean),
                            mcontext,
                            "https://sync-server.example:8080/LiteServer/app/Service/Receiver",
                            StaticValues.STATUSUPDATEREQ).execute();
                }
            }
        }
    }

    /**
     * Sends the given id string as the request body, not wrapped in JSON, tagged DELETEREQ so
     * HttpAsynctask can tell it apart from status updates.
     */
    public void msgDeleteSyncServer(String msgId) {

        Log.d(TAG, "msgDeliverySyncServer : actual : "
                + Converter.gson.toJson(statusBean));
        new HttpAsynctask(msgId,
                mcontext,
                "https://sync-server.example:8080/LiteServer/app/Service/Receiver",
                StaticValues.DELETEREQ).execute();
    }

    // msg read status sync to server
    public void msgReadSyncServer() {

        myParticipant = Converter.convertJsonToParticipant(
                Util.retrieveFromSharedPrefrence(getContext(),
                        "PARTICIPANT"));
        // Selects read ('R') messages with sync 'N'; as in the delivery pass, each row becomes one
        // STATUSUPDATEREQ request.
        String[] selectionArgs = new String[]{"R", "N"};
        Log.w("Sync adapter ", "line 265 ");
        txn_msg = DBHandler.selectHandler("msginfo_tb"
                , null
                , "readStatus=? and sync=?"
                , selectionArgs
                , null
                , false
                , false
                , false
                , mcontext);

        Log.d(TAG, "msgReadSyncServer : txn_msg : " + txn_msg);
        // A result of exactly "[]" means no rows, and the parse and loop are skipped.
        if (txn_msg != null && !txn_msg.equals("[]")) {

            msgInfos.clear();
            msgInfos = Converter.convertJsonToArrayListOfMsgInfo(txn_msg);
            for (MsgInfo msg : msgInfos) {
                if (!StringUtils.isNullOrEmpty(msg.getMsgid())) {
                    statusBean = new StatusBean();
                    statusBean.setMsgId(msg.getMsgid());
                    statusBean.setUser_id(myParticipant.getId());
                    if ((msg.getReadStatus()).equalsIgnoreCase("R") &&
                            (msg.getSync()).equalsIgnoreCase("N")) {

                        code = StaticValues.MSG_READ;
                    }
                    statusBean.setStatus(code);
                    Log.d(TAG, "msgReadSyncServer : actual : "
                            + Converter.gson.toJson(statusBean));
                    new HttpAsynctask(Converter.gson.toJson(statusBean),
                            mcontext,
                            "https://sync-server.example:8080/LiteServer/app/Service/Receiver",
                            StaticValues.STATUSUPDATEREQ).execute();

                }

            }


        }

    }

    // task status sync to server
    public void taskStatusSyncServer() {
        try {
            myParticipant = Converter.convertJsonToParticipant(
                    Util.retrieveFromSharedPrefrence(getContext(),
                            "PARTICIPANT"));
            // Picks tasks whose status is 'C' or 'P' and whose sync is not 'Y'. Under SQL
            // comparison rules, a row whose sync is NULL does not match either.
            txn_msg = DBHandler.selectHandler("task_tb"
                    , null
                    , "status in (?,?) and sync!='Y'"
                    , new String[]{"C", "P"}
                    , null
                    , false
                    , false
                    , false
                    , mcontext);

            if (txn_msg != null && !txn_msg.equals("[]")) {
                taskStatusInfo.clear();
                taskStatusInfo = Converter.convertJsonToArrayListOfTask(txn_msg);
                for (Task task : taskStatusInfo) {
                    if (!StringUtils.isNullOrEmpty(task.getStatus())) {
                        statusBean = new StatusBean();
                        statusBean.setMsgId(task.getMsgid());
                        statusBean.setUser_id(myParticipant.getId());

                        // 'P' (any case) maps to TASKINPROG and 'C' to TASKCOMP. For example, a
                        // task row with status "C" and msgid "m1" posts {msgId:"m1",
                        // status:TASKCOMP, user_id:participant id}.
                        if (task.getStatus().equalsIgnoreCase("P")) {
                            code = StaticValues.TASKINPROG;

                        } else if (task.getStatus().equalsIgnoreCase("C")) {
                            code = StaticValues.TASKCOMP;

                        }

                        statusBean.setStatus(code);

                        Log.d(TAG, "Sending task sync req json : " + Converter.gson.toJson(statusBean));
                        new HttpAsynctask(Converter.gson.toJson(statusBean),
                                mcontext,
                                "https://sync-server.example:8080/LiteServer/app/Service/Receiver",
                                StaticValues.STATUSUPDATEREQ).execute();
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as a missing participant in preferences, ends the whole task pass
            // after printing the stack trace.
            e.printStackTrace();
        }
    }

    // event status sync to server
    public void eventStatusSyncServer() {
        try {
            myParticipant = Converter.convertJsonToParticipant(
                    Util.retrieveFromSharedPrefrence(getContext(),
                            "PARTICIPANT"));

            // Events are selected with status 'C' or 'N', parsed with the Task converter and kept
            // in taskStatusInfo, the same list the task pass uses.
            txn_msg = DBHandler.selectHandler("event_tb"
                    , null
                    , "status in (?,?) and sync!='Y'"
                    , new String[]{"C", "N"}
                    , null
                    , false
                    , false
                    , false
                    , mcontext);
            Log.d(TAG, " eventStatusSync : " + txn_msg);

            if (txn_msg != null && !txn_msg.equals("[]")) {
                taskStatusInfo.clear();
                taskStatusInfo = Converter.convertJsonToArrayListOfTask(txn_msg);
                for (Task task : taskStatusInfo) {
                    if (!StringUtils.isNullOrEmpty(task.getStatus())) {
                        statusBean = new StatusBean();
                        statusBean.setMsgId(task.getMsgid());
                        statusBean.setUser_id(myParticipant.getId());

                        // 'C' maps to EVENTCONFIRM; every other status, which by the query means
                        // 'N', maps to EVENTINPROG.
                        if (task.getStatus().equalsIgnoreCase("C")) {
                            code = StaticValues.EVENTCONFIRM;
                        } else {
                            code = StaticValues.EVENTINPROG; // a new (N) event: in progress, not yet confirmed
                        }

                        statusBean.setStatus(code);
                        Log.d(TAG, "Sending event sync req json : "
                                + Converter.gson.toJson(statusBean));
                        new HttpAsynctask(Converter.gson.toJson(statusBean),
                                mcontext,
                                "https://sync-server.example:8080/LiteServer/app/Service/Receiver",
                                StaticValues.STATUSUPDATEREQ).execute();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "eventStatusSyncServer exp : " + e.toString());
        }

    }

    // payment status sync to server
    public void paymentStatusSyncServer() {

        try {
            myParticipant = Converter.convertJsonToParticipant(
                    Util.retrieveFromSharedPrefrence(getContext(),
                            "PARTICIPANT"));
            // Picks payments with status 'P' or 'F' that are not synced, using the same sync!='Y'
            // rule as tasks.
            txn_msg = DBHandler.selectHandler("payment_tb"
                    , null
                    , "(status=? or status=?) and sync!='Y'"
                    , new String[]{"P", "F"}
                    , null
                    , false
                    , false
                    , false
                    , mcontext);
            if (txn_msg != null && !txn_msg.equals("[]")) {
                paymentStatusInfo.clear();
                paymentStatusInfo = Converter.convertJsonToArrayListOfPayment(txn_msg);
                for (Payment payment : paymentStatusInfo) {
                    if (!StringUtils.isNullOrEmpty(payment.getStatus())) {
                        paymentStatusBean = new PaymentStatusBean();
                        paymentStatusBean.setMsgId(payment.getMsgid());
                        paymentStatusBean.setUser_id(myParticipant.getId());
                        // Runs the service start checks again for every payment row before that
                        // row's request.
                        startMyService();
                        // 'P' (any case) maps to PAYPAID and anything else, which by the query
                        // means 'F', to PAYFAIL. The payment date is copied into the bean as well.
                        if (payment.getStatus().equalsIgnoreCase("P")) {
                            code = StaticValues.PAYPAID;
                        } else {
                            code = StaticValues.PAYFAIL;
                        }
                        paymentStatusBean.setStatus(code);
                        paymentStatusBean.setPaymentDate(payment.getPaymentDate());

                        new HttpAsynctask(Converter.gson.toJson(paymentStatusBean),
                                mcontext,
                                "https://sync-server.example:8080/LiteServer/app/Service/Receiver",
                                StaticValues.STATUSUPDATEREQ).execute();

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
