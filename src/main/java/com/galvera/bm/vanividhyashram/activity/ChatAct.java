/*
 * Shows one chat as a list of messages kept in the local table msginfo_tb, stores outgoing text
 * and attachment messages, and keeps the list in step with messages pushed in from outside.
 * onCreate binds the connector service, builds a reverse-laid-out RecyclerView whose ChatAdapter
 * reads tempMsgInfos, and calls loadMessages, which pages rows into msgInfos by five-day date
 * ranges after applying the day-retention setting. msgInfos holds everything loaded, and
 * tempMsgInfos is the displayed copy that the menu filters rebuild. Static fields and static
 * methods let other classes reach the running instance, and the row updaters run on the UI thread,
 * finding rows by their msgId TextView.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.adapter.ChatAdapter;
import com.galvera.bm.vanividhyashram.adapter.CustomAdapter;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.imageloader.FileCache;
import com.galvera.bm.vanividhyashram.imageloader.ImageLoader;
import com.galvera.bm.vanividhyashram.imageloader.MemoryCache;
import com.galvera.bm.vanividhyashram.syncservice.SyncAdapter;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.landerix.Attachment;
import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.RecentMessage;
import org.landerix.RecentMsg;
import org.landerix.SettingsBean;
import org.landerix.Task;
import org.garmeren.LocalBinder;
import org.garmeren.MessageController;
import org.garmeren.VaniVidhyashramConnectorService;
import org.garmeren.VaniVidhyashramWakefulServiceReceiver;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RecentMessage so that the RecentMsg objects built around the static instance in the
 * static helpers further down can call the updateRecentMessage, changeMsgStatus, changeTaskStatus,
 * setImageBitmap and changeAudioProgress overrides. ComponentCallbacks2 supplies onTrimMemory,
 * which only logs here.
 */
public class ChatAct extends AppCompatActivity implements RecentMessage, ComponentCallbacks2 {

    private static final String TAG = "ChatAct";
    /**
     * Set in onCreate from the TYPE extra, with Util.checkNullString applied so a missing extra is
     * not stored as null; being static, it stays readable by other classes after the activity is
     * gone.
     */
    public static String chatType = "";
    /**
     * Comes from the FROM extra and is written as the sender of every message storeMessage
     * creates; changeTaskStatus compares it with a task's jid to choose between TAKEN and TAKEN
     * BY.
     */
    public static String fromJid = "";
    /**
     * Comes from the TO extra and becomes the receiver of stored messages and the jid on task and
     * attachment rows.
     */
    public static String toJid = "";
    /**
     * Set to this in onCreate; the static update methods use it to post work onto the UI thread
     * and as the Glide context, so they depend on onCreate having run.
     */
    public static Activity activity;
    public static ActionBar actionBar;
    public static TextView securityInfo;
    /**
     * Static so that the static updateImageView and updateAttchmentView can walk its visible
     * children; dialogListView is reassigned each time notifyDialog inflates a new dialog.
     */
    public static RecyclerView msgListView, dialogListView;
    public static TextView dialogTaskcount;
    public static TextView dialogEventcount;
    public static TextView dialogcaseTask;
    public static TextView dialogcaseEvent;
    /**
     * True from onCreate, onStart and onResume, false from onPause, onDestroy and the exiting back
     * press, so it reads as whether this screen is in the foreground.
     */
    public static boolean active;
    public static boolean chatPause;
    /**
     * Adapter indexes at which msgDate changes, rebuilt from scratch by getDatePosition.
     */
    public static ArrayList<Integer> datePositions = new ArrayList<>();
    /**
     * When non-empty, onResume passes it to changeReplyMessageCount.
     */
    public static String lastClickMsgID = "";
    /**
     * Static, so it records the last bind or unbind made by any instance of this class;
     * doBindService and doUnbindService check it to avoid binding twice or unbinding a connection
     * that is not bound.
     */
    public static boolean mBounded;
    private String position;
    public static boolean isDestroyed = false;
    static Message message;
    private boolean doubleBackToExitPressedOnce = false;
    private String actionbarName;
    private String profile_icon;
    String maxDate = "";
    /**
     * Written by getFromAndToDates as the day before the start of the range it just built; the
     * load-more click resumes paging from here.
     */
    static String loadMessagesToDate;
    /**
     * Menu choice held between onOptionsItemSelected and the dialog's OK handler: 0 keeps all, 1
     * keeps fifteen days, 2 keeps ten days.
     */
    int delete = 0;
    private String userID;
    Button tabAct;
    ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Maps a list position to 1 for IMG or VID messages and 0 for any other type.
     */
    HashMap<Integer, Integer> imagePositionHashmap = new HashMap<>();
    private static CustomAdapter customAdapter;
    /**
     * Replaced by onCreate with the real activity; getInstance creates a bare object only when
     * nothing has set it yet.
     */
    private static ChatAct instance = null;
    /**
     * Holds the keys DATE and DBCOUNT, filled by getMaxMsgDateAndCount in onCreate and again in
     * the retention dialog.
     */
    private static HashMap<String, String> maxDateAndCountHashmap = new HashMap<>();
    /**
     * The list ChatAdapter displays: either a full copy of msgInfos or the subset picked by a menu
     * filter, so every change to it must be followed by a notify on chatAdapter.
     */
    public ArrayList<MsgInfo> tempMsgInfos;
    private String[] whereArgs;
    private Drawable mDrawable;
    private Typeface montSerratFont;
    /**
     * Set when the bind succeeds and cleared when the service disconnects.
     */
    private VaniVidhyashramConnectorService mService;
    private AlertDialog.Builder builder;
    private LinearLayout dialogTask, dialogEvent;

    /**
     * Playback position in milliseconds, kept static between ticks of nRunnable and reset to 0
     * when playback is judged finished or on the exiting back press.
     */
    private static int startTime = 0;
    private Bitmap yourImage;
    private ImageLoader imageLoader;
    private ImageButton playBtn;
    private SeekBar seekBar;
    private TextView timerText;
    private MediaRecorder recorder;
    public MediaPlayer mediaPlayer;
    private Random random;
    private CountDownTimer downTimer;
    private String msgMaxID = "0", tmpMsgMaxID = "0";
    private boolean isLoading = false;
    private TextView notify_msg;
    private Attachment attachment;
    private long fileSize;
    private MessageBean messageBean;

    /**
     * Only the service reference is kept; the binder is cast to LocalBinder, so this connection
     * assumes the bound service returns that binder type.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            mService = (VaniVidhyashramConnectorService) binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * Retention days: 0 keeps every message, while 10 or 15 drop rows older than that many days;
     * it is filled from settings_tb by loadBackupInfo and again from the shared preference in
     * onCreateOptionsMenu.
     */
    int backup;

    private int color = 0;

    private Handler myHandler = new Handler();
    /**
     * newMsgCount is the figure on the action bar badge; loadMessages adds one for each loaded
     * message whose read status is N, and updateRecentMessage adds one for each new incoming
     * message. newEventDigMsg counts event messages whose end date is zero or one day away
     * according to eventPendingMsg.
     */
    private int newMsgCount = 0, newEventDigMsg = 0;
    /**
     * Every message loaded so far across initial load, load-more and incoming updates, kept sorted
     * with MsgInfo.comparator after each database read.
     */
    ArrayList<MsgInfo> msgInfos;
    private int cnt = 0;

    public ChatAdapter chatAdapter;

    private MsgInfo msgInfo;
    private Task task;
    /**
     * storeMessage writes a task_tb row as well only when this holds TSK, compared ignoring case.
     */
    private String MSGSOURCE = "MSG";

    private boolean isChat = false, isTask = false, isEvent = false;
    private TextView loadMore;
    /**
     * Backs the CustomAdapter in the notification dialog; it holds pending tasks or pending events
     * depending on the tab last tapped.
     */
    public ArrayList<MsgInfo> notifyDialogbean;
    private ArrayList<String> msgDates = new ArrayList<>();
    private int selectCount = 0;
    /**
     * Index of the last message the latest loadMessages call added, used as the scroll target for
     * the load-more click.
     */
    int scrollPosition = 0;

    static MsgLoader msgLoader;

    /**
     * A bare construction, as done by getInstance, only prepares the loader, message and adapter
     * objects; views and lists that depend on the layout are created in onCreate, which also
     * replaces chatAdapter.
     */
    public ChatAct() {
        msgLoader = MsgLoader.getInstance();
        message = new Message();
        chatAdapter = new ChatAdapter();
        notifyDialogbean = new ArrayList<>();
    }

    /**
     * Returns the instance set by onCreate when one exists; otherwise it builds an object through
     * the constructor, which is not attached to any window.
     */
    public static ChatAct getInstance() {
        if (instance == null) {
            instance = new ChatAct();
            msgLoader = MsgLoader.getInstance();
            message = new Message();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);
        new SyncAdapter(this, true);
        active = true;
        // Binding starts here, and the static mBounded guard stops the doBindService call in
        // onStart from binding a second time.
        doBindService();

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Util.actionBarSettingsBackButton(actionBar);
        getWindow().setBackgroundDrawableResource(R.color.ash);

        activity = this;
        instance = this;
        tabAct = (Button) findViewById(R.id.tab_act);
        loadMore = (TextView)findViewById(R.id.load_more_text);

        // Util.checkNullString is applied to FROM, TO and TYPE so later comparisons such as
        // fromJid.equals do not meet null; NAME, ID, LOCN and PGONIMGVIEW are kept as given and
        // may be null.
        fromJid = Util.checkNullString(getIntent().getStringExtra("FROM"));
        toJid = Util.checkNullString(getIntent().getStringExtra("TO"));
        actionbarName = getIntent().getStringExtra("NAME");
        userID = getIntent().getStringExtra("ID");
        position = getIntent().getStringExtra("LOCN");
        chatType = Util.checkNullString(getIntent().getStringExtra("TYPE"));
        profile_icon = getIntent().getStringExtra("PGONIMGVIEW");

        actionBar.setTitle(Html.fromHtml("<small>" +getResources().getString(R.string.app_name)+ "</small>"));
        if (!StringUtils.isNullOrEmpty(actionbarName)) {
            // Upper-cases only the first character, so a name such as "abc def" is shown as "Abc
            // def".
            actionbarName = String.valueOf(actionbarName.charAt(0)).toUpperCase() + actionbarName.subSequence(1, actionbarName.length());
            actionBar.setTitle(Html.fromHtml("<small>" +actionbarName+ "</small>"));
        }
        tabAct.setVisibility(View.GONE);
        tabAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatAct.this, TabActivity.class);
                startActivity(intent);
            }
        });

        // With a connection, startMyService sets the subtitle from whether the service is running;
        // without one the subtitle is set straight to Offline and no start is attempted.
        if(Util.isOnline(getApplicationContext())) {
            startMyService();
        }else{
            actionBar.setSubtitle("  Offline");
        }

        Util.clearNotification(getApplicationContext());
        // Runs before the menu exists; onCreateOptionsMenu later sets backup again from the BACKUP
        // preference.
        loadBackupInfo(getApplicationContext());
        msgLoader.storeRecentMsgFromHashmap(fromJid, new MsgInfo());

        random = new Random();
        msgListView = (RecyclerView) findViewById(R.id.msgListView);
        System.out.print(" --> msgListView recycler view inside");
        securityInfo = (TextView) findViewById(R.id.securityMsg);
        securityInfo.setTypeface(montSerratFont);

        msgInfos = new ArrayList<MsgInfo>();
        tempMsgInfos = new ArrayList<MsgInfo>();
        messageBean = new MessageBean();
        // Both the local list and the shared MsgLoader are emptied so that loading starts from
        // nothing even if the loader singleton still holds messages from an earlier screen.
        try {
            msgInfos.clear();
            msgLoader.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The adapter is given tempMsgInfos itself, so changing that list and calling
        // notifyDataSetChanged is how the display is refreshed.
        chatAdapter = new ChatAdapter(activity,tempMsgInfos);

        msgListView.setHasFixedSize(true);
        msgListView.setItemViewCacheSize(20);
        msgListView.setDrawingCacheEnabled(true);
        msgListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // With a reverse layout, adapter position 0 is drawn at the bottom and higher positions
        // stack upward, so scrolling to itemCount - 1, as scrolltoTOP does, moves toward the top
        // edge.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgListView.setLayoutManager(linearLayoutManager);
        msgListView.setAdapter(chatAdapter);

        // DATE is the newest msgDate in the table.
        maxDateAndCountHashmap = getMaxMsgDateAndCount();
        maxDate = maxDateAndCountHashmap.get("DATE");

        // One day is added because getFromAndToDates ends its range the day before its argument:
        // passing D + 1 for the newest stored date D gives the range D - 4 to D, which includes
        // the newest day.
        loadMessages(getApplicationContext(), false, DatePickerUtil.addDateToStringDate(maxDate, 1));

        // The badge lives in the action bar's custom view; if there is none, the lookup throws
        // inside toastNewMessage and no badge is set up.
        toastNewMessage(actionBar.getCustomView());

        msgListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The load-more label appears only when one of the two lowest positions is visible
                // and the database holds more rows than msgInfos, which runs a count query on each
                // scroll callback.
                if (isLastItemDisplaying(recyclerView)) {
                    if (getMessageCount(ChatAct.this) > msgInfos.size()) {
                        loadMore.setVisibility(View.VISIBLE);
                    } else {
                        loadMore.setVisibility(View.GONE);
                    }
                } else {
                    loadMore.setVisibility(View.GONE);
                }
            }
        });

        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Adding a day again lines the next range up with the last one: after a range
                    // D - 5 to D - 1, loadMessagesToDate is D - 6, and passing D - 5 reads D - 10
                    // to D - 6 with no gap or overlap.
                    loadMessages(ChatAct.this, false, DatePickerUtil.addDateToStringDate(loadMessagesToDate, 1));
                    msgListView.smoothScrollToPosition(scrollPosition);
            }
        });

    }

    /**
     * Walks msgInfos in order and records the index of the first message of each new msgDate, so
     * dates A, A, B, C, C give 0, 2, 3. Without isLoadMore it first reloads msgInfos from
     * msgLoader; any exception leaves datePositions as far as it got.
     */
    public void getDatePosition(boolean isLoadMore) {
        try {
            String lastDate = "";
            datePositions.clear();
            if (!isLoadMore) {
                msgInfos.clear();
                msgInfos.addAll(msgLoader.getMessages());
            }
            for (int h = 0; h < msgInfos.size(); h++) {
                if (!lastDate.equals(msgInfos.get(h).getMsgDate())) {
                    lastDate = msgInfos.get(h).getMsgDate();
                    datePositions.add(h);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an outgoing message with a timestamp id and status N, saves it, appends it to
     * msgInfos, tempMsgInfos and msgLoader, and scrolls to it. For any Type other than TXT,
     * messageDetails must be non-null because its jid and msgid are set and it is saved to
     * attachment_tb, unless the task branch runs first.
     */
    public void storeMessage(String Type, Attachment messageDetails) {

        msgInfo = new MsgInfo();
        task = new Task();

        // The date-and-time id is also written into the task or attachment row, which is what
        // links those rows to this message.
        msgInfo.setMsgid(Util.getCurrentDateWithTime());
        msgInfo.setMsgDate(DatePickerUtil.getCurrentDateOnly());
        msgInfo.setMsgTime(DatePickerUtil.getCurrentTime());
        msgInfo.setType(Type);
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
        } else if (Type.equalsIgnoreCase("TXT")) {
            msgInfo.setSource("MSG");
        } else {
            msgInfo.setSource("MSG");
            messageDetails.setJid(toJid);
            messageDetails.setMsgid(msgInfo.getMsgid());
            DBHandler.insertHandler("attachment_tb", Converter.convertAttachmentToJson(messageDetails), activity);
        }
        // The task or attachment row is inserted before the msginfo row, so a linked row exists
        // once the message row does.
        DBHandler.insertHandler("msginfo_tb", Converter.convertMsgInfoToJson(msgInfo), activity);
        msgInfos.add(msgInfo);
        tempMsgInfos.add(msgInfo);
        msgLoader.addMessages(msgInfo);
        chatAdapter.notifyDataSetChanged();
        // Skipped for a single-item list, where there is nowhere to scroll.
        if (chatAdapter.getItemCount() > 1) {
            msgListView.getLayoutManager().smoothScrollToPosition(msgListView, null, chatAdapter.getItemCount() - 1);
        }
        msgLoader.storeRecentMsgFromHashmap(msgInfo.getReceiver(), msgInfo);
    }

    /**
     * The subtitle says Online only if the service is already running; otherwise the wakeful
     * receiver is broadcast and the subtitle stays Offline until a later onResume finds the
     * service running.
     */
    void startMyService() {
        if (Util.isMyServiceRunning(VaniVidhyashramConnectorService.class, getBaseContext())) {
            actionBar.setSubtitle(Html.fromHtml("<small>Online</small>"));
        } else {
            getApplicationContext().sendBroadcast(new Intent(getBaseContext(), VaniVidhyashramWakefulServiceReceiver.class));
            actionBar.setSubtitle(Html.fromHtml("<small>Offline</small>"));
        }
    }

    @Override
    protected void onStart() {
        active = true;
        // Clears the service's static destroyed flag that onStop and onDestroy set, before binding
        // again.
        VaniVidhyashramConnectorService.isDestroyed = false;
        chatPause = false;
        doBindService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        chatPause = true;
        VaniVidhyashramConnectorService.isDestroyed = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        isDestroyed = false;
        chatPause = false;
        // Each pause broadcasts to the wakeful receiver, as startMyService does when the service
        // is not running.
        getApplicationContext().sendBroadcast(new Intent(getBaseContext(), VaniVidhyashramWakefulServiceReceiver.class));
    }

    @Override
    protected void onDestroy() {
        VaniVidhyashramConnectorService.isDestroyed = true;
        active = false;
        doUnbindService();
        getApplicationContext().sendBroadcast(new Intent(getBaseContext(), VaniVidhyashramWakefulServiceReceiver.class));
        if(myHandler != null) {
            // Removing nRunnable stops a pending back-press reset or audio tick from running after
            // the activity is gone.
            myHandler.removeCallbacks(nRunnable);
        }
        super.onDestroy();
    }

    void doBindService() {
        try {
            // Binds only when no bind is recorded; exceptions are printed and leave mBounded
            // unchanged.
            if(!(mConnection == null) && !mBounded){
                bindService(new Intent(this, VaniVidhyashramConnectorService.class), mConnection, Context.BIND_AUTO_CREATE);
                mBounded = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void doUnbindService() {
        try{
            // Unbinds only when a bind is recorded, so a second call does nothing; exceptions are
            // ignored.
            if(!(mConnection == null) && mBounded){
                unbindService(mConnection);
                mBounded = false;
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDestroyed = false;
        active = true;
        doubleBackToExitPressedOnce = false;
        try{
            // A stored colour of 0 means none was chosen, and the default action bar look is kept;
            // the false argument reads the action bar colour and the true argument the status bar
            // colour.
            if(Util.retrieveColorFromSharedPrefrence(activity, false) != 0){
                actionBar.setBackgroundDrawable(new ColorDrawable(Util.retrieveColorFromSharedPrefrence(activity, false)));
                // Window.setStatusBarColor exists only from Lollipop, so older devices keep their
                // status bar colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(Util.retrieveColorFromSharedPrefrence(activity, true));
                }
            }
            if(!StringUtils.isNullOrEmpty(lastClickMsgID)){
                changeReplyMessageCount(lastClickMsgID);
            }
            Util.clearNotification(getApplicationContext());
            // Redraws a payment row when another screen recorded a payment update and the id of
            // the message it belongs to.
            if(StaticValues.paymentUpdated) {
                if(StaticValues.msgID != null) {
                    changePaymentMessageStatus(StaticValues.msgID);
                }
            }
            if(Util.isOnline(getApplicationContext())) {
                startMyService();
            }else{
                actionBar.setSubtitle("  Offline");
            }
        }catch (Exception e){
        }
    }

    /**
     * Appends messages to msgInfos rather than replacing them, so the retention dialog clears
     * msgInfos before calling it while load-more relies on the appending. With more than 10 rows
     * in the table it reads five-day ranges ending the day before toDate, walking back until at
     * least 10 rows came in or everything is loaded; with 10 or fewer it reads the whole table.
     * Any exception shows securityInfo.
     */
    public void loadMessages(Context context, boolean deleteOldMsg, String toDate) {
        try {
            String data;
            String[] fromAndToDates;
            ArrayList<MsgInfo> msgInfosChunk = new ArrayList<>();

            // The row count is read here and again after the retention delete below, since rows
            // may have come or gone since. The paging loop compares msgInfos.size() against it.
            int totalMsgCount = getMessageCount(context);
            if (totalMsgCount > 0) {
                securityInfo.setVisibility(View.GONE);
                // An empty BACKUP or a value of 0 skips deleting; a non-numeric value throws and
                // ends in the catch that shows securityInfo.
                if (Util.retrieveFromSharedPrefrence(context, "BACKUP").trim().length() > 0 &&
                        Integer.parseInt(Util.retrieveFromSharedPrefrence(context, "BACKUP")) > 0) {
                    deleteMessages(Integer.parseInt(Util.retrieveFromSharedPrefrence(context, "BACKUP")), deleteOldMsg);
                    totalMsgCount = getMessageCount(context);
                }
                if (totalMsgCount > 10) {
                    fromAndToDates = getFromAndToDates(toDate);
                    data = getMessagesBasedOnDate(fromAndToDates, context);
                    // The first range may be empty, in which case the loop below does all the
                    // reading.
                    if (data != null && data.trim().length() > 0) {
                        msgInfos.addAll(Converter.convertJsonToArrayListOfMsgInfo(data));
                        msgInfosChunk.addAll(Converter.convertJsonToArrayListOfMsgInfo(data));
                        // The loader is cleared and refilled from msgInfos each time so it mirrors
                        // msgInfos rather than receiving only the new chunk.
                        msgLoader.clear();
                        msgLoader.LoadMessages(msgInfos);
                        Collections.sort(msgInfos, MsgInfo.comparator);
                    }
                    int tempCount = msgInfosChunk.size();
                    // With a first range of T - 5 to T - 1, the passes read T - 10 to T - 6, then
                    // T - 15 to T - 11, and so on, one contiguous stretch further back each time.
                    String fromDateToLookUp = fromAndToDates[0];
                    // keep reading older five-day ranges until at least 10 messages are loaded
                    while (tempCount < 10) {
                        msgInfosChunk.clear();
                        // Each pass reads the five days before fromDateToLookUp, then moves it
                        // five days earlier. tempCount adds up what every pass returned, while
                        // msgInfos keeps growing across passes.
                        fromAndToDates = getFromAndToDates(fromDateToLookUp);
                        data = getMessagesBasedOnDate(fromAndToDates, context);
                        msgInfos.addAll(Converter.convertJsonToArrayListOfMsgInfo(data));
                        msgInfosChunk.addAll(Converter.convertJsonToArrayListOfMsgInfo(data));
                        msgLoader.clear();
                        msgLoader.LoadMessages(msgInfos);
                        Collections.sort(msgInfos, MsgInfo.comparator);
                        tempCount += msgInfosChunk.size();
                        fromDateToLookUp = DatePickerUtil.addDateToStringDate(fromDateToLookUp, -5);
                        // Without this check the loop would keep stepping back past the oldest
                        // stored row whenever the last rows returned fewer than 10 in total, for
                        // example when load-more reaches the start of the history.
                        if (msgInfos.size() == totalMsgCount) { // this will break the loop.
                            break;
                        }
                    }
                    // For example, 12 rows loaded by this call give a scroll target of 11.
                    scrollPosition = tempCount - 1;
                    if (msgInfos.size() == totalMsgCount) {
                        loadMore.setVisibility(View.GONE);
                    }
                } else {
                    // With at most 10 rows there is no paging, so the whole table is read at once.
                    data = getAllMessagesFromDb(context);
                    if (data != null && data.trim().length() > 0) {
                        msgInfos.addAll(Converter.convertJsonToArrayListOfMsgInfo(data));
                        msgLoader.clear();
                        msgLoader.LoadMessages(msgInfos);
                        Collections.sort(msgInfos, MsgInfo.comparator);
                    }
                }
                tempMsgInfos.clear();
                // The displayed list is reset to every loaded message, which drops any menu filter
                // in effect.
                tempMsgInfos.addAll(msgInfos);
                loadImagePositionHashmap(tempMsgInfos);

                chatAdapter.notifyDataSetChanged();
            } else {
                securityInfo.setVisibility(View.VISIBLE);
            }
            // Reset because the loop below counts pending events again for every message in
            // msgInfos.
            newEventDigMsg = 0;
            for (MsgInfo msg : msgInfos) {
                if (msg.getMsgStatus().equals("I") || msg.getMsgStatus().equals("D")) {
                    Util.updateSenderMessages(msg, activity, true);
                    try {
                        MessageController.newMsg.remove(msg.getMsgid());
                    } catch (Exception e) {

                    }
                }
                // Unread messages are marked through Util.updateReadMessage and added to
                // newMsgCount, which keeps its earlier value, so the badge grows rather than being
                // recomputed.
                if (msg.getReadStatus().equals("N")) {
                    Util.updateReadMessage(msg, activity);
                    newMsgCount++;
                }
                if (msg.getSource().equals("ENT")) {
                    eventPendingMsg(msg, false);
                }
            }
        } catch (Exception e) {
            securityInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders by msgDate then msgTime as stored, so text order is the order the rows come back in.
     */
    public String getAllMessagesFromDb(Context context) {
        String query = "SELECT * FROM msginfo_tb ORDER BY msgDate,msgTime";
        Log.w("Chat act ", "line 794 ");
        return DBHandler.selectHandler("msginfo_tb", null, query, null, "RAW", false, false, false, context);
    }

    public String getMessagesBasedOnDate(String[] fromAndToDates, Context context) {
        // The date is rebuilt from the first four characters, two characters from position 6 and
        // the rest from position 9, joined by dashes, so a stored date written with other
        // separators still compares as YYYY-MM-DD text; this needs zero-padded month and day, and
        // BETWEEN includes both ends.
        String query = "SELECT * FROM msginfo_tb where substr(msgDate,1,4)||'-'||substr(msgDate,6,2)||'-'||substr(msgDate,9) between ? and ? ORDER BY msgDate,msgTime";
        // Stored in a field shared with getLastMessageStatus; each call replaces it before its
        // query runs.
        whereArgs = new String[]{fromAndToDates[0], fromAndToDates[1]};
        Log.w("Chat act ", "line 803 ");
        return DBHandler.selectHandler("msginfo_tb", null, query,
                whereArgs, "RAW", false, false, false, context);
    }

    /**
     * Returns the five days before toDate, counted inclusively. It also stores in the static
     * loadMessagesToDate the day before the range start. For toDate = D it returns {D-5, D-1}
     * and leaves D-6, which is where the load-more click continues from.
     */
    public String[] getFromAndToDates(String toDate) {
        String fromDate = DatePickerUtil.addDateToStringDate(toDate, -5);
        loadMessagesToDate = DatePickerUtil.addDateToStringDate(fromDate, -1);
        return new String[]{fromDate, DatePickerUtil.addDateToStringDate(toDate, -1)};
    }

    /**
     * The size check uses the argument while the loop walks the field; each call in this class
     * passes the field, so both are the same list. Entries for positions past a shrunken list keep
     * their old values.
     */
    public void loadImagePositionHashmap(ArrayList<MsgInfo> tempMsgInfos) {
        if (tempMsgInfos.size() > 0) {
            for (int h = 0; h < this.tempMsgInfos.size(); h++) {
                if (this.tempMsgInfos.get(h).getType().equalsIgnoreCase("IMG") || this.tempMsgInfos.get(h).getType().equalsIgnoreCase("VID")) {
                    imagePositionHashmap.put(h, 1);
                } else {
                    imagePositionHashmap.put(h, 0);
                }
            }
        }
    }

    /**
     * Deletes msginfo_tb rows whose normalised date is strictly before today minus days. With days
     * = 10, a message from ten days ago stays and one from eleven days ago is removed. The toast
     * is shown only when the delete comes from the user's retention choice.
     */
    public void deleteMessages(int days, boolean deleteOldCurrentMsg) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(c.getTime());
        // Uses the same substr rebuild as getMessagesBasedOnDate so the cutoff is compared on the
        // same YYYY-MM-DD text.
        String whereClause = "substr(msgDate,1,4)||'-'||substr(msgDate,6,2)||'-'||substr(msgDate,9) < ?";
        String[] whereArgs = new String[]{currentDate};
        try {
            DBHandler.getInstance();
            DBHandler.updateAndDeleteHandler("msginfo_tb", null, whereClause,
                    whereArgs, false, activity);
            if (deleteOldCurrentMsg) {
                Toast.makeText(getApplicationContext(), "Deleted Messages older than " + currentDate, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 for a null or empty result and for any exception, including a count that is not a
     * number, so callers treat a failed query as an empty table.
     */
    private Integer getMessageCount(Context context) {
        try {
            String query = "select count (*) from msginfo_tb";
            Log.w("Chat act ", "line 854 ");
            String count = DBHandler.selectHandler("msginfo_tb", null, query, null, "RAW",
                    false, true, false, context);
            if (StringUtils.isNullOrEmpty(count)) {
                return 0;
            } else {
                return Integer.parseInt(count);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the row with the given msgid and converts it to a MsgInfo.
     */
    public MsgInfo getLastMessageStatus(Context context, String msgId) {
        String query = "msgid=?";
        whereArgs = new String[]{msgId};
        Log.w("Chat act ", "line 870 ");
        String msgInfoJson = DBHandler.selectHandler("msginfo_tb", null, query, whereArgs, null, true,
                false, false, context);
        return Converter.convertJsonToMsgInfo(msgInfoJson);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results other than RESULT_OK are ignored, and each accepted result starts a fresh
            // Attachment.
            if (resultCode == RESULT_OK) {
                attachment = new Attachment();
                switch (requestCode) {
                    case StaticValues.SELECT_IMAGEANDVIDEO:
                        if (data != null) {
                            Uri selectedImageUri = data.getData();
                            if (selectedImageUri != null) {
                                // Paths starting with http are rejected with a toast instead of
                                // being stored.
                                if (!selectedImageUri.getPath().startsWith("http")) {
                                    String mimeType = Util.getMimeType(selectedImageUri.getPath());

                                    // If Util.getMimeType returns null, startsWith throws and the
                                    // outer catch ends handling with no message shown.
                                    if (mimeType.startsWith("image")) {
                                        // An image is stored only when the ID extra was supplied.
                                        if (userID != null) {
                                            String selectedImagePath = selectedImageUri.getPath();
                                            if (selectedImagePath != null) {
                                                Uri imagePathUri = Uri.parse(selectedImagePath);
                                                // The image is encoded, turned back into bytes with
                                                // hexToBytes and written to the cache under the
                                                // file's last path segment; the attachment records
                                                // both the original path and that cache path.
                                                String encoded = Util.encodeImage(selectedImagePath);

                                                String path = Util.writeFileIntoCache(this, imagePathUri.getLastPathSegment(), Util.hexToBytes(encoded));
                                                attachment.setFilePath(selectedImagePath);
                                                attachment.setFileExtension(mimeType);
                                                attachment.setFileName(imagePathUri.getLastPathSegment());
                                                attachment.setCacheFilePath(path);
                                                File f = new File(imagePathUri.getPath());
                                                attachment.setFileSize(f.length());
                                                storeMessage("IMG", attachment);
                                            }
                                        }
                                    } else {
                                        // Any mime type that is not an image is treated as a
                                        // video: the file is copied into the Videos directory and
                                        // the copy's path and size are stored.
                                        Util.createDirIfNotExists("/Videos");
                                        String path = Util.copyFile(selectedImageUri, "/Videos", this, mimeType, selectedImageUri.getLastPathSegment());
                                        attachment.setFilePath(path);
                                        attachment.setFileExtension(mimeType);
                                        attachment.setFileName(selectedImageUri.getLastPathSegment());
                                        attachment.setFileSize(new File(path).length());
                                        storeMessage("VID", attachment);
                                    }
                                } else {
                                    Toast.makeText(this, "Unsupported file format", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;

                    case StaticValues.SELECT_FILE:
                        try {
                            if (data != null) {
                                Util.createDirIfNotExists("/Documents");
                                Uri fileUri = data.getData();
                                String mimeType = Util.getMimeType(fileUri.getPath());
                                // When no mime type is found, the file extension is stored in its
                                // place.
                                if (StringUtils.isNullOrEmpty(mimeType)) {
                                    mimeType = Util.getFileExtension(fileUri.getPath());
                                }
                                File file = new File(fileUri.getPath());
                                attachment.setFilePath(file.getAbsolutePath());
                                attachment.setFileExtension(mimeType);
                                attachment.setFileName(file.getName());
                                attachment.setFileSize(file.length());
                                storeMessage("DOC", attachment);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case StaticValues.TAKE_PHOTO:
                        try {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Util.createDirIfNotExists("/Images");
                                Bitmap photo = extras.getParcelable("data");
                                String imageName = System.currentTimeMillis() + fromJid + ".jpg";
                            }
                        } catch (Exception e) {
                        }
                        break;

                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        // menuItems gets these three on each call, in the order keep all, fifteen days, ten days,
        // and messageShowDelete addresses them by indexes 0, 1 and 2 in that order.
        MenuItem keepAll = menu.findItem(R.id.keep_all);
        MenuItem keepLastFifteen = menu.findItem(R.id.keep_last_fifteen);
        MenuItem keepLastTen = menu.findItem(R.id.keep_last_ten);
        menuItems.add(keepAll);
        menuItems.add(keepLastFifteen);
        menuItems.add(keepLastTen);
        // An empty BACKUP preference counts as 0, keep all; a stored value other than 0, 10 or 15
        // leaves every retention item unchecked.
        if (Util.retrieveFromSharedPrefrence(getApplicationContext(), "BACKUP").trim().length() > 0) {
            backup = Integer.parseInt(Util.retrieveFromSharedPrefrence(getApplicationContext(), "BACKUP"));
        } else {
            backup = 0;
        }
        if (backup == 0) {
            keepAll.setChecked(true);
            keepLastFifteen.setChecked(false);
            keepLastTen.setChecked(false);
        } else if (backup == 15) {
            keepAll.setChecked(false);
            keepLastFifteen.setChecked(true);
            keepLastTen.setChecked(false);
        } else if (backup == 10) {
            keepAll.setChecked(false);
            keepLastFifteen.setChecked(false);
            keepLastTen.setChecked(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.default_msg) {
            Toast.makeText(activity, "Messages", Toast.LENGTH_SHORT).show();
            defaultMessage();
        } else if (id == R.id.task) {
            Toast.makeText(activity, "Task", Toast.LENGTH_SHORT).show();
            filterMessage("TSK");
        } else if (id == R.id.event) {
            Toast.makeText(activity, "Event", Toast.LENGTH_SHORT).show();
            filterMessage("ENT");
        } else if (id == R.id.payment) {
            Toast.makeText(activity, "Payment", Toast.LENGTH_SHORT).show();
            filterMessage("PAY");
        } else if (id == R.id.keep_all) {
            // The codes do not follow the day counts: 1 means fifteen days and 2 means ten days.
            delete = 0;
            messageShowDelete(this, "Are you sure you want to keep all messages?", menuItems);
        } else if (id == R.id.keep_last_ten) {
            delete = 2;
            messageShowDelete(this, "Are you sure you want to delete all messages prior to last 10 days?", menuItems);
        } else if (id == R.id.keep_last_fifteen) {
            delete = 1;
            messageShowDelete(this, "Are you sure you want to delete all messages prior to last 15 days?", menuItems);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The OK handler saves the chosen retention to the BACKUP preference and to the backup row of
     * settings_tb and moves the check mark. For ten or fifteen days it also clears msgInfos,
     * reloads with deletion enabled, rebuilds tempMsgInfos and the image map, and attaches a new
     * ChatAdapter. Keep all only stores the setting, so rows already deleted are not brought back.
     */
    public void messageShowDelete(final Context context, String message, final ArrayList<MenuItem> menuItems) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Activity) context);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        SettingsBean settingsBean = new SettingsBean();
                        // Refreshed so the reload starts from the newest row still in the table
                        // rather than the value read in onCreate.
                        maxDateAndCountHashmap = getMaxMsgDateAndCount();
                        maxDate = maxDateAndCountHashmap.get("DATE");
                        if (delete == 0) {
                            Util.storeIntoSharedPrefrence(context, "BACKUP", "0");
                            menuItems.get(0).setChecked(true);
                            menuItems.get(1).setChecked(false);
                            menuItems.get(2).setChecked(false);
                            settingsBean.setOptions("backup");
                            settingsBean.setValue("0");
                            DBHandler.updateAndDeleteHandler("settings_tb", Converter.convertSettingsToJson(settingsBean), "options=?",
                                    new String[]{"backup"}, true, context);
                        } else if (delete == 1) {
                            Util.storeIntoSharedPrefrence(context, "BACKUP", "15");
                            msgInfos.clear();
                            // Passing true makes deleteMessages show the cutoff toast, and the
                            // maxDate plus one day argument again gives a first range that ends on
                            // the newest stored day.
                            loadMessages(getApplicationContext(), true, DatePickerUtil.addDateToStringDate(maxDate, 1));
                            if(msgInfos != null){
                                tempMsgInfos.clear();
                                tempMsgInfos.addAll(msgInfos);
                                if(msgInfos.size() > 0){
                                    securityInfo.setVisibility(View.GONE);
                                }else{
                                    securityInfo.setVisibility(View.VISIBLE);
                                }
                            }else {
                                securityInfo.setVisibility(View.VISIBLE);
                            }

                            for (int h = 0; h < tempMsgInfos.size(); h++) {
                                if (msgInfos.get(h).getType().equalsIgnoreCase("IMG") || msgInfos.get(h).getType().equalsIgnoreCase("VID")) {
                                    imagePositionHashmap.put(h, 1);
                                } else {
                                    imagePositionHashmap.put(h, 0);
                                }
                            }
                            // A new adapter replaces the field, so later notifyDataSetChanged
                            // calls reach the adapter now on screen.
                            chatAdapter = new ChatAdapter(activity, tempMsgInfos);

                            msgListView.setHasFixedSize(true);
                            msgListView.setAdapter(chatAdapter);
                            menuItems.get(0).setChecked(false);
                            menuItems.get(1).setChecked(true);
                            menuItems.get(2).setChecked(false);
                            settingsBean.setOptions("backup");
                            settingsBean.setValue("15");

                            DBHandler.updateAndDeleteHandler("settings_tb", Converter.convertSettingsToJson(settingsBean), "options=?",
                                    new String[]{"backup"}, true, context);
                        } else if (delete == 2) {
                            Util.storeIntoSharedPrefrence(context, "BACKUP", "10");
                            msgInfos.clear();
                            loadMessages(getApplicationContext(), true, DatePickerUtil.addDateToStringDate(maxDate, 1));
                            if(msgInfos != null) {
                                tempMsgInfos.clear();
                                tempMsgInfos.addAll(msgInfos);
                                if (msgInfos.size() > 0) {
                                    securityInfo.setVisibility(View.GONE);
                                } else {
                                    securityInfo.setVisibility(View.VISIBLE);
                                }
                            }else{
                                securityInfo.setVisibility(View.VISIBLE);
                            }
                            for (int h = 0; h < tempMsgInfos.size(); h++) {
                                if (msgInfos.get(h).getType().equalsIgnoreCase("IMG") || msgInfos.get(h).getType().equalsIgnoreCase("VID")) {
                                    imagePositionHashmap.put(h, 1);
                                } else {
                                    imagePositionHashmap.put(h, 0);
                                }
                            }
                            chatAdapter = new ChatAdapter(activity, tempMsgInfos);

                            msgListView.setHasFixedSize(true);
                            msgListView.setAdapter(chatAdapter);
                            menuItems.get(0).setChecked(false);
                            menuItems.get(1).setChecked(false);
                            menuItems.get(2).setChecked(true);
                            settingsBean.setOptions("backup");
                            settingsBean.setValue("10");
                            DBHandler.updateAndDeleteHandler("settings_tb", Converter.convertSettingsToJson(settingsBean), "options=?",
                                    new String[]{"backup"}, true, context);
                        }

                    }
                }
        );
        builder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Reads settings_tb and, if a row comes back, parses its value field into backup. A missing or
     * non-numeric value throws and leaves backup unchanged.
     */
    public void loadBackupInfo(Context context) {
        try {
            String value = "", data;
            JSONObject json;
            String query = "SELECT * FROM settings_tb";
            Log.w("hat act ", "line 1195 ");
            data = DBHandler.selectHandler("settings_tb", null, query,
                    null, "RAW", true, false, false, context);
            if (data != null && !data.equals("")) {
                json = new JSONObject(data);
                value = Util.parseJSON(json, "value");
                backup = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows every loaded message again and clears the task and event flags.
     */
    private void defaultMessage() {
        try {
            tempMsgInfos.clear();
            isTask = false;
            isEvent = false;
            if (!msgInfos.equals(null)) {
                tempMsgInfos.addAll(msgInfos);
            } else {
                Toast.makeText(getApplicationContext(), "No Message", Toast.LENGTH_SHORT).show();
            }
            scrolltoTOP();
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only messages whose source equals the given code ignoring case; the menu passes TSK,
     * ENT or PAY. When nothing matches, the list is simply empty.
     */
    private void filterMessage(String source) {
        try {
            tempMsgInfos.clear();
            if (!msgInfos.equals(null)) {
                for (MsgInfo msg : msgInfos) {
                    if (msg.getSource().equalsIgnoreCase(source))
                        tempMsgInfos.add(msg);
                }
            } else {
                if (source.equalsIgnoreCase("TSK")) {
                    isTask = true;
                    isEvent = false;
                    Toast.makeText(getApplicationContext(), "No Task", Toast.LENGTH_SHORT).show();
                } else if (source.equalsIgnoreCase("ENT")) {
                    isTask = false;
                    isEvent = true;
                    Toast.makeText(getApplicationContext(), "No Event", Toast.LENGTH_SHORT).show();
                } else {
                    isTask = false;
                    isEvent = false;
                    Toast.makeText(getApplicationContext(), "No Payment", Toast.LENGTH_SHORT).show();
                }

            }
            scrolltoTOP();
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private void eventMessage(String processType) {
        try {
            tempMsgInfos.clear();
            isEvent = true;
            isTask = false;
            if (!msgInfos.equals(null)) {
                for (MsgInfo msg : msgInfos) {
                    if (msg.getSource().equalsIgnoreCase("ENT"))
                        tempMsgInfos.add(msg);
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Event", Toast.LENGTH_SHORT).show();
            }
            scrolltoTOP();
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * Uses reflection to find PopupMenu's private mPopup field and call setForceShowIcon(true) on
     * the helper it holds, so menu icons are drawn. If no such field exists nothing changes, and
     * errors are only printed.
     */
    private void enablePopupImage(PopupMenu popupMenu) {

        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRecordingTimer(final TextView timerView) {
        // A duration of Long.MAX_VALUE means onFinish is not reached in practice; the timer ticks
        // once a second and each tick adds one to cnt.
        downTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                cnt = cnt + 1;

                long millis = cnt;
                int s = cnt / 60;
                int h = s / 60;
                s = s % 60;
                timerView.setText(String.format("%d:%02d:%02d", h, s, millis));

            }

            public void onFinish() {
                timerView.setText("00:00");
            }
        };
        downTimer.start();
    }


    public void changeReplyMessageCount(String msgId) {
        try {
            if (msgListView != null) {
                for (int i = 0; i < msgListView.getChildCount(); i++) {
                    View child = msgListView.getChildAt(i);
                    TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread and checks only the rows currently attached to the list; a row
     * scrolled off screen is left to whatever ChatAdapter binds for it later. Status P shows PAID
     * in green with today's date, and any other status shows PAY NOW in blue.
     */
    public void changePaymentMessageStatus(final String msgID) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgListView != null) {
                        for (int i = 0; i < msgListView.getChildCount(); i++) {
                            View child = msgListView.getChildAt(i);
                            TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                            TextView paymentStatus = (TextView) child.findViewById(R.id.payment_status);
                            TextView paymentDate = (TextView) child.findViewById(R.id.event_date);
                            if (msgID.equalsIgnoreCase(msgIdTextView.getText().toString())) {
                                if(Util.checkNullString(StaticValues.paymentStatus).equalsIgnoreCase("P")) {
                                    paymentStatus.setText("PAID");
                                    paymentStatus.setTextColor(ContextCompat.getColor(activity, R.color.greenDark));
                                    paymentDate.setText("Paid on: " + DatePickerUtil.convertDateAndTime("yyyy-MM-dd", DatePickerUtil.getCurrentDateOnly()));
                                }else{
                                    paymentStatus.setText("PAY NOW");
                                    paymentStatus.setTextColor(ContextCompat.getColor(activity, R.color.blue));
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
     * Needs two presses within two seconds to leave. The first sets the flag, shows a toast and
     * posts nRunnable, whose first step clears the flag; the second finishes the activity and
     * resets the audio playback state and message ids.
     */
    @Override
    public void onBackPressed() {
        try {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                // Removes the pending reset and any audio tick so neither runs after the activity
                // closes.
                myHandler.removeCallbacks(nRunnable);
                mediaPlayer = null;
                ChatAdapter.audMsgID = "";
                startTime = 0;
                active = false;
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                msgMaxID = "0";
                tmpMsgMaxID = "0";
                clearCache();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to Exit", Toast.LENGTH_SHORT).show();
            // Even with no audio playing, nRunnable clears the flag before anything in it can
            // fail, so the two-second window still closes.
            myHandler.postDelayed(nRunnable, 2000);
            clearCache();
        } catch (Exception e) {
        }
    }

    /**
     * Clears a MemoryCache and a FileCache built for the activity; called on both back presses,
     * errors are printed and ignored.
     */
    private void clearCache() {
        try {
            MemoryCache mc = new MemoryCache();
            FileCache fc = new FileCache(activity);
            mc.clear();
            fc.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an incoming message unless tempMsgInfos already has one with the same id whose day of
     * month is greater than today's minus 4. With today on day 20, a same-id message dated day 18
     * blocks the add since 18 > 16, while one dated day 15 does not. Added messages go to both
     * lists and msgLoader and raise the badge count.
     */
    @Override
    public void updateRecentMessage(final MsgInfo msgInfo) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isMsgGettenAfterDeletion = false;
                    Calendar myCal = Calendar.getInstance();
                    for (MsgInfo msg : tempMsgInfos) {
                        if (msg.getMsgid().equals(msgInfo.getMsgid()) &&
                                Integer.parseInt(msg.getMsgDate().split("-")[2]) > myCal.get(Calendar.DATE) - 4) {
                            isMsgGettenAfterDeletion = true;
                            break;
                        }
                    }
                    if (!isMsgGettenAfterDeletion) {
                        msgInfos.add(msgInfo);
                        tempMsgInfos.add(msgInfo);
                        msgLoader.addMessages(msgInfo);
                        newMsgCount = newMsgCount + 1;
                        loadImagePositionHashmap(tempMsgInfos);
                        toastNewMessage(actionBar.getCustomView());
                        chatAdapter.notifyDataSetChanged();
                        scrolltoTOP();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("ChatAct", "Updating recent message exp : " + e.toString());
        }
    }

    @Override
    public void updateRecentMessage(final String msgId, final boolean isDelete) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean canToastMsgBeRemoved = false;
                    // Looks only in tempMsgInfos, so a message hidden by the current filter is not
                    // found or removed. The shared msgInfo field ends up holding the last item
                    // checked, which is why the flag, not msgInfo alone, decides whether to
                    // remove.
                    for (int i = 0; i < tempMsgInfos.size(); i++) {
                        msgInfo = tempMsgInfos.get(i);
                        if (msgInfo.getMsgid().equals(msgId)) {
                            canToastMsgBeRemoved = true;

                            break;
                        }
                    }
                    if (canToastMsgBeRemoved && msgInfo != null) {
                        msgInfos.remove(msgInfo);
                        tempMsgInfos.remove(msgInfo);
                        // Lowers the badge count by one for each removal.
                        newMsgCount = newMsgCount - 1;
                        loadImagePositionHashmap(tempMsgInfos);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("ChatAct", "Updating recent message exp : " + e.toString());
        }
    }

    /**
     * Hands the message to a RecentMsg built on the static instance and hides the empty-chat
     * notice because a message now exists; securityInfo is set in onCreate, so onCreate must have
     * run.
     */
    public static void recentMessage(MsgInfo msgInfo) {
        new RecentMsg(instance).setMessage(msgInfo);
        if (securityInfo.getVisibility() == View.VISIBLE)
            securityInfo.setVisibility(View.GONE);
    }

    /**
     * Hides the empty-chat notice just as recentMessage does.
     */
    public static void deleteMessage(String msgId) {
        new RecentMsg(instance).deleteMessage(msgId);
        if (securityInfo.getVisibility() == View.VISIBLE)
            securityInfo.setVisibility(View.GONE);
    }

    public static void recentMessageStatus(final Context context, final String msgId) {
        new RecentMsg(instance).setMessageView(context, msgId);
    }

    public static void setImageOrThumbnail(String msgId, Bitmap bitmap) {
        new RecentMsg(instance).setImageMessageView(msgId, bitmap);
    }

    public static void recentAudioProgress(String msgId, MediaPlayer player) {
        new RecentMsg(instance).setAudioProgress(msgId, player);
    }

    @Override
    public void changeMsgStatus(final Context context, final String msgId) {
        try {
            if (msgListView != null) {
                for (int i = 0; i < msgListView.getChildCount(); i++) {
                    View child = msgListView.getChildAt(i);
                    ImageView msgStatus = (ImageView) child.findViewById(R.id.msgStatus);
                    TextView messageId = (TextView) child.findViewById(R.id.msgId);
                    if (msgId.equalsIgnoreCase(messageId.getText().toString())) {
                        getLastMessageStatus(context, messageId.getText().toString());
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void recentTaskMessage(String msgId, String status, String jid) {
        new RecentMsg(instance).setTaskMessageView(msgId, status, jid);
    }

    /**
     * Matches the visible row by msgId. Status C shows COMPLETED; any other status shows TAKEN
     * when jid equals fromJid and otherwise TAKEN BY with the participant's name from
     * ChatAdapter.users.
     */
    @Override
    public void changeTaskStatus(final String msgID, final String status, final String jid) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgListView != null) {
                        for (int i = 0; i < msgListView.getChildCount(); i++) {
                            View child = msgListView.getChildAt(i);
                            TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                            TextView taskStatus = (TextView) child.findViewById(R.id.task_status);
                            if (msgID.equalsIgnoreCase(msgIdTextView.getText().toString())) {
                                if(status.equalsIgnoreCase("C")) {
                                    taskStatus.setText("COMPLETED");
                                }else{
                                    if(!fromJid.equals(jid)){
                                        taskStatus.setText("TAKEN BY " + ChatAdapter.users.getParticipant(jid).getName());
                                    }else{
                                        taskStatus.setText("TAKEN");
                                    }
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
     * A null bitmap hides the matched row's image view instead of clearing it.
     */
    @Override
    public void setImageBitmap(final String msgID, final Bitmap bitmap) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgListView != null) {
                        for (int i = 0; i < msgListView.getChildCount(); i++) {
                            View child = msgListView.getChildAt(i);
                            TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                            ImageView imageView = (ImageView) child.findViewById(R.id.message_image);

                            if (msgID.equalsIgnoreCase(msgIdTextView.getText().toString())) {
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setVisibility(View.VISIBLE);

                                } else {
                                    imageView.setVisibility(View.GONE);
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
     * Loads the file into the matched row with Glide, centre-cropped with a placeholder and a
     * cross-fade; a null path hides the image view.
     */
    public static void updateImageView(final String msgId, final String filePath) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < msgListView.getChildCount(); i++) {
                        View child = msgListView.getChildAt(i);
                        TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                        if (msgId.equals(msgIdTextView.getText().toString())) {
                            ImageView imageView = (ImageView) child.findViewById(R.id.message_image);
                            if (filePath != null) {
                                imageView.setVisibility(View.VISIBLE);
                                Glide.with(activity)
                                        .load(filePath)
                                        .centerCrop()
                                        .placeholder(R.drawable.placeholder)
                                        .crossFade()
                                        .into(imageView);

                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }


                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * For a non-PDF it hides the image download icon and its progress and shows the file-type
     * icon; for a PDF it hides the file download icon and its progress.
     */
    public static void updateAttchmentView(final String msgId, final boolean isPdf) {

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < msgListView.getChildCount(); i++) {
                        View child = msgListView.getChildAt(i);
                        RelativeLayout attachmentView = (RelativeLayout) child.findViewById(R.id.attachmentLayout);
                        RelativeLayout fileLayout = (RelativeLayout) child.findViewById(R.id.fileLayout);
                        TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                        ImageView imageView = (ImageView) child.findViewById(R.id.download_img);
                        ImageView fileTypeImage = (ImageView) child.findViewById(R.id.fileType_img);
                        ProgressBar imageProgress = (ProgressBar) child.findViewById(R.id.downloadProgress);
                        ImageView fileDownload = (ImageView) child.findViewById(R.id.file_download);
                        ProgressBar fileProgress = (ProgressBar) child.findViewById(R.id.fileProgress);

                        if (msgId.equals(msgIdTextView.getText().toString())) {
                            if (!isPdf) {
                                imageView.setVisibility(View.GONE);
                                imageProgress.setVisibility(View.GONE);
                                fileTypeImage.setVisibility(View.VISIBLE);
                            }else if(isPdf) {
                                fileDownload.setVisibility(View.GONE);
                                fileProgress.setVisibility(View.GONE);
                            }else{
                                attachmentView.setVisibility(View.GONE);
                                fileLayout.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }


                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the player in the mediaPlayer field, which nRunnable reads for duration and position.
     */
    @Override
    public void changeAudioProgress(final String msgId, MediaPlayer mediaPlayer) {
        try {
            this.mediaPlayer = mediaPlayer;
            if (msgListView != null) {
                for (int i = 0; i < msgListView.getChildCount(); i++) {
                    View child = msgListView.getChildAt(i);
                    TextView msgIdTextView = (TextView) child.findViewById(R.id.msgId);
                    msgId.equalsIgnoreCase(msgIdTextView.getText().toString());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the badge in the action bar's custom view and styles it: a positive count is drawn
     * bold at 14 with its number, and zero is drawn as 0 at 10 in the pale colour. The click
     * listener is replaced on each call.
     */
    private void toastNewMessage(View view) {
        try {
            LinearLayout notify = (LinearLayout) view.findViewById(R.id.notificationLayout);
            notify_msg = (TextView) view.findViewById(R.id.notiyCountNumber);
            if (newMsgCount > 0) {
                notify_msg.setTextColor(Color.parseColor("#00bcd4"));
                notify_msg.setTextSize(14);
                notify_msg.setTypeface(null, Typeface.BOLD);
                notify_msg.setText(Integer.toString(newMsgCount));
            } else {
                notify_msg.setText("0");
                notify_msg.setTextColor(Color.parseColor("#fafafa"));
                notify_msg.setTextSize(10);
                notify_msg.setTypeface(null, Typeface.NORMAL);
            }
            notify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With new messages the click shows the full list and scrolls to it; otherwise
                    // it opens the pending task and event dialog. In both cases the count is then
                    // reset to zero.
                    if (newMsgCount > 0) {
                        tempMsgInfos.clear();
                        tempMsgInfos.addAll(msgInfos);
                        scrolltoTOP();
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        notifyDialog();
                    }
                    newMsgCount = 0;
                    notify_msg.setText("0");
                    notify_msg.setTextColor(Color.parseColor("#fafafa"));
                    notify_msg.setTextSize(10);
                    notify_msg.setTypeface(null, Typeface.NORMAL);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Scrolls to the last adapter position, which the reverse layout draws at the top; lists with
     * fewer than two items are left where they are.
     */
    private void scrolltoTOP() {
        try {
            if (chatAdapter.getItemCount() > 1)
                msgListView.getLayoutManager().smoothScrollToPosition(msgListView, null, chatAdapter.getItemCount() - 1);
        } catch (Exception e) {
            Log.e("ChatAct", "scrolltoTOP exp : " + e.toString());
        }
    }

    private void scrollRecyclerView(int position){
        try {
            if (chatAdapter.getItemCount() > 1) {
                msgListView.getLayoutManager().smoothScrollToPosition(msgListView, null, position);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens a two-tab dialog that starts on pending tasks from Util.loadPendingTask. The task
     * figure is the size of that list, while the event figure is newEventDigMsg as last counted by
     * loadMessages. Tapping a tab recolours both tabs and refills the shared notifyDialogbean
     * list.
     */
    private void notifyDialog() {
        try {
            builder = new AlertDialog.Builder(this);
            View layout = getLayoutInflater().inflate(R.layout.notification_dialog_lyout, null);
            builder.setView(layout);

            dialogTask = (LinearLayout) layout.findViewById(R.id.notify_dlg_task);
            dialogEvent = (LinearLayout) layout.findViewById(R.id.notify_dlg_event);
            dialogTaskcount = (TextView) layout.findViewById(R.id.notify_dlg_countT);
            dialogEventcount = (TextView) layout.findViewById(R.id.notify_dlg_countE);
            dialogcaseTask = (TextView) layout.findViewById(R.id.notify_dlgtext_task);
            dialogcaseEvent = (TextView) layout.findViewById(R.id.notify_dlgtext_event);
            dialogListView = (RecyclerView) layout.findViewById(R.id.dialog_notification_list);
            // The adapter is created before loadPendingTasks, which notifies it; calling
            // loadPendingTasks before this point would throw inside its catch and leave the list
            // unshown.
            customAdapter = new CustomAdapter(activity, notifyDialogbean);
            dialogListView.setAdapter(customAdapter);
            loadPendingTasks();
            dialogTaskcount.setText(Integer.toString(notifyDialogbean.size()));
            dialogEventcount.setText(Integer.toString(newEventDigMsg));
            dialogTask.setBackgroundColor(Color.parseColor("#564ca0"));
            dialogTaskcount.setTextColor(Color.WHITE);
            dialogcaseTask.setTextColor(Color.WHITE);
            dialogEventcount.setTextColor(Color.BLACK);
            dialogcaseEvent.setTextColor(Color.BLACK);

            dialogTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTask.setBackgroundColor(Color.parseColor("#564ca0"));
                    dialogTaskcount.setTextColor(Color.WHITE);
                    dialogcaseTask.setTextColor(Color.WHITE);
                    dialogEvent.setBackgroundColor(Color.WHITE);
                    dialogEventcount.setTextColor(Color.BLACK);
                    dialogcaseEvent.setTextColor(Color.BLACK);
                    loadPendingTasks();
                }
            });
            dialogEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEvent.setBackgroundColor(Color.parseColor("#564ca0"));
                    dialogEventcount.setTextColor(Color.WHITE);
                    dialogcaseEvent.setTextColor(Color.WHITE);
                    dialogTask.setBackgroundColor(Color.WHITE);
                    dialogTaskcount.setTextColor(Color.BLACK);
                    dialogcaseTask.setTextColor(Color.BLACK);
                    // The count is reset because eventPendingMsg adds to it for each pending event
                    // it finds in the loop below.
                    newEventDigMsg = 0;
                    notifyDialogbean.clear();
                    try {
                        if (!msgInfos.equals(null)) {
                            for (MsgInfo msg : msgInfos) {
                                if (msg.getSource().equalsIgnoreCase("ENT")) {
                                    eventPendingMsg(msg, true);
                                }
                            }
                        }
                        // latest end date first
                        Collections.sort(notifyDialogbean, new Comparator<MsgInfo>() {
                            @Override
                            public int compare(MsgInfo lhs, MsgInfo rhs) {
                                // Each comparison parses both messages' JSON again to read
                                // end_date; a date that fails to parse throws out of the sort and
                                // the catch leaves the list as it stands.
                                if (DatePickerUtil.convertStringIntoDate(Converter.gson.fromJson(lhs.getMessage(), MessageBean.class).
                                        getEnd_date()).after(DatePickerUtil.convertStringIntoDate(Converter.gson.fromJson(rhs.getMessage(), MessageBean.class).
                                        getEnd_date()))) {
                                    return -1;
                                } else if (DatePickerUtil.convertStringIntoDate(Converter.gson.fromJson(lhs.getMessage(), MessageBean.class).
                                        getEnd_date()).before(DatePickerUtil.convertStringIntoDate(Converter.gson.fromJson(rhs.getMessage(), MessageBean.class).
                                        getEnd_date()))) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                    } catch (Exception e) {

                    }
                    customAdapter.notifyDataSetChanged();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the dialog list with the pending tasks from Util.loadPendingTask and refreshes
     * customAdapter, which must already exist.
     */
    private void loadPendingTasks() {
        try {
            notifyDialogbean.clear();
            notifyDialogbean.addAll(Util.loadPendingTask(getApplicationContext()));
            customAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    /**
     * Reads the message JSON as a MessageBean and measures the days from now to its end date. A
     * match always adds to newEventDigMsg but joins notifyDialogbean only when isDialog is true,
     * so loadMessages counts events without filling the dialog list. Parse failures skip the
     * message silently.
     */
    private void eventPendingMsg(MsgInfo message, boolean isDialog) {
        try {
            messageBean = Converter.gson.fromJson(message.getMessage(), MessageBean.class);
            Date endDate = DatePickerUtil.convertDateformat(messageBean.getEnd_date());
            int days = DatePickerUtil.daysBetween(DatePickerUtil.getCurrentDate().getTime(), endDate.getTime());
            // events ending today or tomorrow are counted as pending
            if (days == 0 || days == 1) {
                newEventDigMsg++;
                if (isDialog) {
                    notifyDialogbean.add(message);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the row count and newest msgDate in one query. The JSON keys are the column labels
     * exactly as written in the query, so changing the query text changes the keys read below.
     * Unparseable data gives today's date and a count of 0, and null data returns null.
     */
    private HashMap<String, String> getMaxMsgDateAndCount() {
        String query = "select count(1),max(msgDate) from msginfo_tb";
        Log.w("Chat act ", "line 1876 ");
        String data = DBHandler.selectHandler("msginfo_tb", null, query, null,
                "RAW", false, false, false, getApplicationContext());
        if (data != null) {
            HashMap<String, String> dateAndCount = new HashMap<>();
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    dateAndCount.put("DATE", jsonObject.getString("max(msgDate)"));
                    dateAndCount.put("DBCOUNT", jsonObject.getString("count(1)"));
                }
                return dateAndCount;
            } catch (Exception e) {
                dateAndCount.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                dateAndCount.put("DBCOUNT", "0");
                return dateAndCount;
            }
        }
        return null;
    }

    /**
     * Serves two jobs: it clears the back-press flag, then drives audio progress every 100 ms.
     * Both times are cut to whole seconds before scaling, so a 5500 ms duration and a 5200 ms
     * position both become 500 and playback counts as finished. Otherwise the position is shown as
     * minutes and leftover seconds, so 75000 ms reads " 1 min, 15 sec".
     */
    private Runnable nRunnable = new Runnable() {
        public void run() {

            try {
                doubleBackToExitPressedOnce = false;
                int roundValue = (Math.round(mediaPlayer.getDuration()/1000*100*10)/10);

                if(roundValue <= (Math.round(startTime/1000*100*10)/10)){
                    myHandler.removeCallbacks(nRunnable);
                    playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    seekBar.setProgress(0);
                    mediaPlayer = null;
                    ChatAdapter.audMsgID = "";
                    startTime = 0;
                }else {
                    startTime = mediaPlayer.getCurrentPosition();
                    timerText.setText(String.format("%2d min, %02d sec",
                            TimeUnit.MILLISECONDS.toMinutes(startTime),
                            TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime))));
                    seekBar.setProgress(startTime);
                    myHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * True when adapter position 0 or 1 is the first visible item; in this reverse layout those
     * are the rows at the bottom of the screen. An empty adapter returns false.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only logs the trim level; nothing is released here.
     */
    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_RUNNING_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_RUNNING_LOW");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_UI_HIDDEN");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_BACKGROUND");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                Log.d("ChatAct", "onTrimMemory : TRIM_MEMORY_COMPLETE");
                break;
            default:
                break;
        }
    }

    /**
     * With no call to super, the framework saves none of this activity's view state into the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
