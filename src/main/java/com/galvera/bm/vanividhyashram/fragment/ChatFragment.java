/*
 * Shows the chat message list, stores newly sent messages and updates the payment status shown on
 * visible rows. onCreateView wires a reversed RecyclerView to TabActivity.tempMsgInfos. It also
 * wires a "load more" label that appears when msginfo_tb holds more messages than
 * TabActivity.msgInfos, and tapping it asks TabActivity to load further messages. storeMessage
 * writes msginfo_tb, plus task_tb or attachment_tb where it applies, then appends to the in-memory
 * lists and refreshes the list. Many fields are static, so the static methods and the payment
 * update act on the view and activity captured by the last onCreateView, which must have run
 * first.
 */
package com.galvera.bm.vanividhyashram.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.adapter.ChatAdapter;
import com.galvera.bm.vanividhyashram.adapter.CustomAdapter;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.imageloader.ImageLoader;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.landerix.Attachment;
import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.Task;
import org.garmeren.MessageController;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class ChatFragment extends Fragment {
    public static TextView securityInfo;
    static Message message;
    /**
     * Sender and receiver ids copied into each stored message, task and attachment; both default
     * to empty strings and must be set before storeMessage is called.
     */
    public static String toJid = "";
    public static String fromJid = "";
    public static boolean active;
    /**
     * Set in onCreateView and used by storeMessage for database writes and by
     * changePaymentMessageStatus for UI-thread posting and colors.
     */
    public static Activity activity;
    public static RecyclerView msgListView;
    private static CustomAdapter customAdapter;
    public static ChatAdapter chatAdapter;
    private Task task;
    private MessageBean messageBean;
    private Typeface montSerratFont;
    /**
     * Target of the scroll after "load more" is tapped; it starts at 0, which the reversed layout
     * places at the bottom of the list.
     */
    int scrollPosition = 0;
    static MsgLoader msgLoader;
    public static ArrayList<Integer> datePositions = new ArrayList<>();
    private static HashMap<String, String> maxDateAndCountHashmap = new HashMap<>();
    private static final String TAG = "ChatFragment";
    private static ChatFragment instance = null;
    private ImageButton playBtn;
    private SeekBar seekBar;
    private Handler myHandler = new Handler();
    private static int startTime = 0;
    private TextView timerText;
    private String MSGSOURCE = "MSG"; // MSG  or TSK
    private String[] whereArgs;
    private ImageLoader imageLoader;
    private AlertDialog.Builder builder;
    private boolean isChat = false;
    private boolean isTask = false;
    private boolean isEvent = false;
    private TextView loadMore;
    private boolean doubleBackToExitPressedOnce = false;

    public static ActionBar actionBar;
    private MsgInfo msgInfo;
    private ArrayList<String> msgDates = new ArrayList<>();

    /**
     * Assigns the fragment, the MsgLoader singleton reference and a Message only on the first
     * call; later calls return the same fragment and leave those statics untouched.
     */
    public static ChatFragment getInstance() {
        if (instance == null) {
            instance = new ChatFragment();
            msgLoader = MsgLoader.getInstance();
            message = new Message();
        }
        return instance;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.d("TAGB", "MSG");
        View mainView = inflater.inflate(R.layout.chat_layout, container, false);
        activity = getActivity();

        msgListView = (RecyclerView) mainView.findViewById(R.id.msgListView);
        securityInfo = (TextView) mainView.findViewById(R.id.securityMsg);
        loadMore = (TextView) mainView.findViewById(R.id.load_more_text);
        messageBean = new MessageBean();
        // The security notice is shown only while msginfo_tb holds no messages.
        if (MessageController.getMessageCount(getActivity()) > 0) {
            securityInfo.setVisibility(View.GONE);
            Log.d("TAGc", "MSG");
        } else {
            securityInfo.setVisibility(View.VISIBLE);
            Log.d("TAGd", "MSG");
        }
        Log.d(TAG, "Start tempMsgInfos.size() :" + TabActivity.tempMsgInfos.size());
        // The adapter shows TabActivity.tempMsgInfos, while the load-more check below compares the
        // table count with TabActivity.msgInfos.
        chatAdapter = new ChatAdapter(getActivity(), TabActivity.tempMsgInfos);
        msgListView.setHasFixedSize(true);
        msgListView.setItemViewCacheSize(20);
        msgListView.setDrawingCacheEnabled(true);
        msgListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // A reversed vertical layout puts adapter position 0 at the bottom and higher positions
        // above it; the scroll helpers in this class depend on this orientation.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgListView.setLayoutManager(linearLayoutManager);
        msgListView.setAdapter(chatAdapter);

        msgListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The label appears only while position 0 or 1 is the first visible item and the
                // table count exceeds the loaded messages; any other scroll event hides it. Each
                // scroll event that reaches that end runs a COUNT query on msginfo_tb.
                if (isLastItemDisplaying(recyclerView))
                {
                    Log.d("TAGe", "MSG");
                    if (getMessageCount(getActivity()) > TabActivity.msgInfos.size())
                    {
                        loadMore.setVisibility(View.VISIBLE);
                        Log.d("TAGf", "MSG");
                    }
                    else {
                        loadMore.setVisibility(View.GONE);
                        Log.d("TAGg", "MSG");
                    }
                }
                else {
                    loadMore.setVisibility(View.GONE);
                }
            }
        });
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label stays hidden until a later scroll re-evaluates it. The next load date
                // is TabActivity.loadMessagesToDate shifted by 1 through addDateToStringDate.
                loadMore.setVisibility(View.GONE);
                String loadDate = DatePickerUtil.addDateToStringDate(TabActivity.loadMessagesToDate, 1);
                TabActivity.loadMessages(getActivity(), false, loadDate);

                msgListView.smoothScrollToPosition(scrollPosition);
                Log.d("TAGh", "MSG");
            }
        });
        return mainView;
    }

    /**
     * Builds and persists one outgoing message: msgid comes from the current date and time, status
     * starts as "N", and the receiver is toJid. When MSGSOURCE is "TSK", a task row tied to the
     * same msgid is inserted and the source becomes "TSK". Otherwise type "TXT" (any case) stores
     * text only, and any other type needs a non-null attachment, which is tagged with toJid and
     * the msgid and inserted. The msginfo_tb row is written after any task or attachment row.
     */
    public void storeMessage(String type, Attachment attachment) {

        msgInfo = new MsgInfo();
        task = new Task();
        msgInfo.setMsgid(Util.getCurrentDateWithTime());
        msgInfo.setMsgDate(DatePickerUtil.getCurrentDateOnly());
        msgInfo.setMsgTime(DatePickerUtil.getCurrentTime());
        msgInfo.setType(type);
        msgInfo.setMsgStatus("N");
        msgInfo.setSender(fromJid);
        msgInfo.setReceiver(toJid);
        msgInfo.setSource("MSG");

        if (MSGSOURCE.equalsIgnoreCase("TSK")) {
            task.setJid(toJid);
            task.setMsgid(msgInfo.getMsgid());
            task.setStatus("N");
            task.setDate(msgInfo.getMsgDate());
            DBHandler.insertHandler("task_tb", Converter.convertTaskToJson(task), activity);
            msgInfo.setSource("TSK");
        } else if (type.equalsIgnoreCase("TXT")) {
            msgInfo.setSource("MSG");
        } else {
            msgInfo.setSource("MSG");
            attachment.setJid(toJid);
            attachment.setMsgid(msgInfo.getMsgid());
            DBHandler.insertHandler("attachment_tb", Converter.convertAttachmentToJson(attachment), activity);
        }
        DBHandler.insertHandler("msginfo_tb", Converter.convertMsgInfoToJson(msgInfo), activity);
        // The message is then appended to TabActivity.msgInfos and the loader, the adapter is
        // notified, and with more than one item the list scrolls to the highest position, which
        // the reversed layout shows at the top.
        TabActivity.msgInfos.add(msgInfo);
        msgLoader.addMessages(msgInfo);
        chatAdapter.notifyDataSetChanged();
        if (chatAdapter.getItemCount() > 1) {
            msgListView.getLayoutManager().smoothScrollToPosition(msgListView, null, chatAdapter.getItemCount() - 1);
        }
        // The loader's recent-message entry is keyed by the receiver, toJid.
        msgLoader.storeRecentMsgFromHashmap(msgInfo.getReceiver(), msgInfo);
    }

    /**
     * Returns every stored message as DBHandler's raw result string, ordered by date and then by
     * time within a date.
     */
    public String getAllMessagesFromDb(Context context) {
        String msgs = DBHandler.selectHandler("msginfo_tb", null,
                "SELECT * FROM msginfo_tb ORDER BY msgDate,msgTime", null, "RAW", false, false, false, context);
        return msgs;
    }

    /**
     * Selects messages whose date lies between msgDate[0] and msgDate[1], both inclusive under SQL
     * BETWEEN, so the array needs at least two entries. The substr calls keep characters 1-4, 6-7
     * and 9 onward and rejoin them with '-'. A stored YYYY/MM/DD therefore compares against the
     * bounds like YYYY-MM-DD.
     */
    public String getMessagesBasedOnDate(String[] msgDate, Context context) {
        String messages = "";
        whereArgs = new String[]{msgDate[0], msgDate[1]};

        messages = DBHandler.selectHandler("msginfo_tb", null,
                "SELECT * FROM msginfo_tb" +
                        " where substr(msgDate,1,4)||'-'||substr(msgDate,6,2)||'-'||substr(msgDate,9) between ? and ?" +
                        " ORDER BY msgDate,msgTime", whereArgs, "RAW", false, false, false, context);
        return messages;
    }

    /**
     * Counts the rows of msginfo_tb through DBHandler's count mode; a null or empty result, or one
     * that does not parse as an int, yields 0.
     */
    private Integer getMessageCount(Context activity) {
        Log.d("Chat fragment ", "line 236");
        String countStr, query;
        int count = 0;
        try {
            query = "select count (*) from msginfo_tb";
            countStr = DBHandler.selectHandler("msginfo_tb", null, query, null, "RAW", false, true, false, activity);
            if (!StringUtils.isNullOrEmpty(countStr)) {
                count = Integer.parseInt(countStr);
            }
            return count;
        } catch (Exception e) {
            return count;
        }
    }

    /**
     * Updates the payment label of one message without reloading the list, posting the work to the
     * UI thread through the activity saved in onCreateView. Only rows currently attached to the
     * RecyclerView are searched, each matched case-insensitively by the text of its msgId view,
     * and the loop stops at the first match. If StaticValues.paymentStatus is "P", the row shows
     * PAID in green with today's date reformatted; otherwise it shows PAY NOW in blue.
     */
    public void changePaymentMessageStatus(final String msgid) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgListView != null) {
                        for (int i = 0; i < msgListView.getChildCount(); i++) {
                            View view = msgListView.getChildAt(i);
                            TextView textViewNewMsgId = (TextView) view.findViewById(R.id.msgId);
                            TextView textViewNewPaymentStatus = (TextView) view.findViewById(R.id.payment_status);
                            TextView textViewNewPaymentDate = (TextView) view.findViewById(R.id.event_date);
                            //This is the id you care about
                            String id = textViewNewMsgId.getText().toString();
                            if (msgid.equalsIgnoreCase(id)) {
                                if (Util.checkNullString(StaticValues.paymentStatus).equalsIgnoreCase("P")) {
                                    textViewNewPaymentStatus.setText("PAID");
                                    textViewNewPaymentStatus.setTextColor(ContextCompat.getColor(activity, R.color.greenDark));
                                    String date = DatePickerUtil.convertDateAndTime("yyyy-MM-dd",
                                            DatePickerUtil.getCurrentDateOnly());
                                    textViewNewPaymentDate.setText("Paid on: " + date);
                                } else {
                                    textViewNewPaymentStatus.setText("PAY NOW");
                                    textViewNewPaymentStatus.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                                }
                                break;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * As in ChatAct.onResume: after PaymentActivity, the row of StaticValues.msgID shows the new
     * payment status.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StaticValues.paymentUpdated && StaticValues.msgID != null) {
            changePaymentMessageStatus(StaticValues.msgID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Scrolls to the highest adapter position, which the reversed layout places at the top; with
     * one item or none it does nothing. If onCreateView has not run yet, the resulting exception
     * is caught and logged.
     */
    public static void scrolltoTOP() {
        try {
            if (chatAdapter.getItemCount() > 1) {
                msgListView.getLayoutManager().smoothScrollToPosition(msgListView, null, chatAdapter.getItemCount() - 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "scrolltoTOP exp : " + e.toString());
        }
    }

    /**
     * Returns true when the first visible item reported by the layout manager is adapter position
     * 0 or 1; an empty adapter always gives false. The cast requires the list to use a
     * LinearLayoutManager.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        Log.d("TAGi", "MSG");
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == 1) {
                return true;
            }
        }
        return false;
    }

}
