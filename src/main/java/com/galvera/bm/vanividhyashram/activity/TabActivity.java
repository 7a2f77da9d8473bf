/*
 * Runs a three-tab pager (chat, calendar, leave) and fills the static message lists that the chat
 * fragment's adapter shows. On creation it binds the connector service, reads the newest stored
 * message date and loads rows from msginfo_tb in five-day windows, working backward. Before
 * loading, it prunes rows older than the retention setting kept under "BACKUP" in shared
 * preferences and in settings_tb. msgInfos holds every loaded message and tempMsgInfos holds the
 * filtered copy the adapter displays, so filters and retention changes rebuild tempMsgInfos from
 * msgInfos. Static helpers and the RecentMessage callbacks reach the activity through instance,
 * post to the UI thread and find rows by the text of their msgId view.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.adapter.ChatAdapter;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.fragment.CalendarFragment;
import com.galvera.bm.vanividhyashram.fragment.ChatFragment;
import com.galvera.bm.vanividhyashram.fragment.LeaveFragment;
import com.galvera.bm.vanividhyashram.syncservice.SyncAdapter;
import com.galvera.bm.vanividhyashram.utils.AlarmReceiver;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.landerix.CalendarBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.Participant;
import org.landerix.RecentMessage;
import org.landerix.RecentMsg;
import org.landerix.SettingsBean;
import org.garmeren.LocalBinder;
import org.garmeren.MessageController;
import org.garmeren.VaniVidhyashramConnectorService;
import org.garmeren.VaniVidhyashramWakefulServiceReceiver;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabActivity extends AppCompatActivity implements RecentMessage {


    static String TAG = "TabActivity";

    /**
     * Every message loaded from the database or received while the activity runs. It is static, so
     * it outlives an activity instance; onCreate and the retention dialog clear it before
     * reloading so rows are not added twice.
     */
    public static ArrayList<MsgInfo> msgInfos = new ArrayList<MsgInfo>();
    /**
     * The list the chat adapter displays (the retention dialog builds ChatAdapter on it). Filters
     * clear and refill it in place, so the adapter keeps the same list object and a
     * notifyDataSetChanged call is enough to redraw.
     */
    public static ArrayList<MsgInfo> tempMsgInfos = new ArrayList<MsgInfo>();



    /**
     * Reloaded from the whole of msgInfos after each batch loadMessages reads (clear, then
     * LoadMessages), and given single arrivals through addMessages in updateRecentMessage.
     */
    static MsgLoader msgLoader = MsgLoader.getInstance();
    /**
     * Set in onCreate. The static helpers below build RecentMsg on it and post to its UI thread,
     * so they rely on an activity having been created.
     */
    public static TabActivity instance;

    /**
     * Holds "DATE" (the newest msgDate) and "DBCOUNT" from getMaxMsgDateAndCount. Only "DATE" is
     * read in this class.
     */
    private static HashMap<String, String> maxDateAndCountHashmap = new HashMap<String, String>();

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Set true in onCreate and not reset anywhere in this class.
     */
    public static boolean active = false;

    /**
     * Written by DetailOnPageChangeListener with the selected tab index.
     */
    static int tabPosition = 0;

    /**
     * Retention choice waiting for the confirm dialog: 0 keeps all, 1 keeps fifteen days, 2 keeps
     * ten days. The menu handler sets it and the dialog's OK handler reads it.
     */
    int delete = 0;

    /**
     * Filled in onCreateOptionsMenu in a fixed order: 0 keep all, 1 keep fifteen, 2 keep ten, 3
     * show message, 4 filter, 5 refresh, 6 filter calendar. The retention dialog and the page
     * listener index into this list, so the order must not change.
     */
    ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Maps a pager position to the fragment getItem returned for it. destroyItem removes the
     * entry.
     */
    HashMap<Integer, Fragment> viewPagerFragmentHashmap = new HashMap<Integer, Fragment>();

    /**
     * Written by getFromAndToDates as the day before the start of the most recent window it
     * computed.
     */
    public static String loadMessagesToDate;

    public static Toolbar toolbar;

    /**
     * Guard that makes doBindService bind only once, although it is called from both onCreate and
     * onStart, and makes doUnbindService act only when a bind is in place.
     */
    boolean mBounded = false;

    TabLayout tabLayout;

    /**
     * Retention in days (0, 10 or 15). loadBackupInfo sets it from settings_tb and
     * onCreateOptionsMenu sets it from the preference. loadMessages reads the preference, not this
     * field.
     */
    int backup;

    /**
     * chatPause is set true in onStop and false in onStart and onPause. isDestroyed is set false
     * in onPause. Neither is read in this class.
     */
    boolean chatPause = false;
    boolean isDestroyed = false;

    /**
     * Newest stored msgDate. One day past it is the to date passed to loadMessages, so the newest
     * day falls inside the first window.
     */
    String maxDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        active = true;
        instance = this;
        // Constructed only for what its constructor does; the object is not kept.
        new SyncAdapter(TabActivity.this, true);
        // onStart calls doBindService again right after this. mBounded makes that second call a
        // no-op.
        doBindService();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.container);
        // subTitle is a field declared further down.
        subTitle = (TextView) findViewById(R.id.app_sub_title);
        setSupportActionBar(toolbar);
        // When online, startMyService first sets the subtitle from whether the service is running,
        // and the lines after it then overwrite it with Online. When offline the service is not
        // started.
        if (Util.isOnline(getApplicationContext())) {
            startMyService();
            // The two-argument Html.fromHtml exists from API 24 (N). Older devices use the
            // one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                subTitle.setText(Html.fromHtml("<small>Online</small>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                subTitle.setText(Html.fromHtml("<small>Online</small>"));
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                subTitle.setText(Html.fromHtml("<small>Offline</small>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                subTitle.setText(Html.fromHtml("<small>Offline</small>"));
            }
        }
        Util.clearNotification(getApplicationContext());
        // Sets backup from settings_tb before the menu reads the preference.
        loadBackupInfo(getApplicationContext());
        // All three holders are static and may still hold the previous instance's messages, so
        // they are emptied before the reload appends to them.
        msgInfos.clear();
        tempMsgInfos.clear();
        msgLoader.clear();
        // The newest msgDate is read here for loadMessages; the retention dialog reads it again,
        // since messages may have come in since.
        maxDateAndCountHashmap = getMaxMsgDateAndCount();
        maxDate = maxDateAndCountHashmap.get("DATE");
        // Starting one day past the newest stored date makes the first window maxDate-4 to
        // maxDate, so the newest day is included.
        loadMessages(TabActivity.this, false,DatePickerUtil.addDateToStringDate(maxDate,+1));
        // The pager creates ChatFragment, CalendarFragment and LeaveFragment through
        // SectionsPagerAdapter.getItem.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        // The listener shows or hides the chat and calendar menu items as the user switches tabs.
        mViewPager.addOnPageChangeListener(new DetailOnPageChangeListener());
        Log.d(TAG, "tablayout : " + tabLayout);

        // daily payment reminder (AlarmReceiver) at the time given in StaticValues
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, StaticValues.alarmHourOfDay);
        alarmTime.set(Calendar.MINUTE, StaticValues.alarmMinuteOfDay);
        alarmTime.set(Calendar.SECOND, StaticValues.alarmSecondOfDay);
        // If today's alarm time has passed, the first alarm moves to tomorrow so it does not fire
        // at once. With request code 0 and FLAG_UPDATE_CURRENT, each onCreate produces an equal
        // PendingIntent, and AlarmManager replaces the matching alarm instead of adding another.
        if (alarmTime.before(Calendar.getInstance())) alarmTime.add(Calendar.DATE, 1);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        // The items are looked up by id and kept in menuItems, because the retention dialog and
        // the page listener change them after this method returns.
        MenuItem keepAll = menu.findItem(R.id.keep_all);
        MenuItem keepLastFifteen = menu.findItem(R.id.keep_last_fifteen);
        MenuItem keepLastTen = menu.findItem(R.id.keep_last_ten);
        MenuItem showMessage = menu.findItem(R.id.show_message);
        MenuItem filter = menu.findItem(R.id.filter);
        MenuItem refresh = menu.findItem(R.id.refresh);
        MenuItem filterCalendar = menu.findItem(R.id.filter_calendar);


        // The order in which items are added sets the indices that messageShowDelete and
        // DetailOnPageChangeListener use.
        menuItems.add(keepAll);
        menuItems.add(keepLastFifteen);
        menuItems.add(keepLastTen);
        menuItems.add(showMessage);
        menuItems.add(filter);
        menuItems.add(refresh);
        menuItems.add(filterCalendar);

        // Refresh and calendar filter belong to the calendar tab. The pager opens on the chat tab,
        // so they start hidden until DetailOnPageChangeListener selects position 1.
        refresh.setVisible(false);
        filterCalendar.setVisible(false);

        // A blank "BACKUP" preference counts as 0, that is, keep all. Otherwise the stored "0",
        // "10" or "15" is parsed.
        if (Util.retrieveFromSharedPrefrence(getApplicationContext(), "BACKUP").trim().length() > 0) {
            backup = Integer.parseInt(Util.retrieveFromSharedPrefrence(getApplicationContext(), "BACKUP"));
        } else {
            backup = 0;
        }


        // Exactly one retention item is checked for 0, 15 or 10. Any other value leaves the
        // checked states as the menu resource inflated them.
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The home button goes through the double-press exit in onBackPressed.
            case android.R.id.home:
                onBackPressed();
                break;

            // Each chat filter rebuilds tempMsgInfos from the full msgInfos, so switching from one
            // filter to another never narrows an already filtered list.
            case R.id.default_msg:
                Toast.makeText(TabActivity.this, "Messages", Toast.LENGTH_SHORT).show();
                defaultMessage();
                break;
            case R.id.task:
                Toast.makeText(TabActivity.this, "Task", Toast.LENGTH_SHORT).show();
                filterMessage("TSK");
                break;
            case R.id.event:
                Toast.makeText(TabActivity.this, "Event", Toast.LENGTH_SHORT).show();
                filterMessage("ENT");
                break;
            case R.id.payment:
                Toast.makeText(TabActivity.this, "Payment", Toast.LENGTH_SHORT).show();
                filterMessage("PAY");
                break;

            // Only the delete code is set here. Nothing is stored or deleted until the user
            // presses OK in the dialog. Note that code 1 is fifteen days and code 2 is ten.
            case R.id.keep_all:
                delete = 0;
                messageShowDelete(TabActivity.this, "Are you sure you want to keep all messages?", menuItems);
                break;
            case R.id.keep_last_ten:
                delete = 2;
                messageShowDelete(TabActivity.this, "Are you sure you want to delete all messages prior to last 10 days?", menuItems);
                break;

            case R.id.keep_last_fifteen:
                delete = 1;
                messageShowDelete(TabActivity.this, "Are you sure you want to delete all messages prior to last 15 days?", menuItems);
                break;

            // Sends the stored user's phone number and client id with calendar_sync "F" as a
            // SYNCCALENDERREQ request through HttpAsynctask. The loading dialog is kept in
            // StaticValues rather than a local variable and is not dismissed in this class.
            case R.id.refresh:
                if (Util.isOnline(TabActivity.this)) {
                    // The signed-in participant is kept as JSON in shared preferences under
                    // "PARTICIPANT".
                    Participant user = Converter.convertJsonToParticipant(Util.retrieveFromSharedPrefrence(
                            getApplicationContext(),
                            "PARTICIPANT"));
                    Participant participant = new Participant();
                    participant.setCalendar_sync("F");
                    participant.setPhoneNo(user.getPhoneNo());
                    participant.setClient_id(user.getClient_id());
                    HttpAsynctask async = new HttpAsynctask(Converter.convertParticipantToJson(participant), TabActivity.this, "https://server.example:8080/ChatServer/api/Service/Receiver", StaticValues.SYNCCALENDERREQ);
                    async.execute();
                    StaticValues.progressDialog = new ProgressDialog(this);
                    StaticValues.progressDialog.setMessage("Loading");
                    StaticValues.progressDialog.show();
                } else {
                    Util.messageShow(TabActivity.this, "Please check your internet connection and try again.");
                }
                break;

            // For the calendar the roles are reversed: tempCalendarBeen is the full list and
            // calendarBeen is the one shown. "All" copies the full list back.
            case R.id.all_calendar:
                Toast.makeText(TabActivity.this, "All", Toast.LENGTH_SHORT).show();
                CalendarFragment.calendarBeen.clear();
                CalendarFragment.calendarBeen.addAll(CalendarFragment.tempCalendarBeen);
                CalendarFragment.calenderListAdapter.notifyDataSetChanged();
                break;

            case R.id.attendance:
                Toast.makeText(TabActivity.this, "Attendance", Toast.LENGTH_SHORT).show();
                filterCalendar("ATT");
                break;

            case R.id.time_table:
                Toast.makeText(TabActivity.this, "Time Table", Toast.LENGTH_SHORT).show();
                filterCalendar("TBL");
                break;

            case R.id.calendar_event:
                Toast.makeText(TabActivity.this, "Event", Toast.LENGTH_SHORT).show();
                filterCalendar("ENT");
                break;

            case R.id.calendar:
                Toast.makeText(TabActivity.this, "Calendar", Toast.LENGTH_SHORT).show();
                filterCalendar("CAL");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletion is handled by a new RecentMsg on the current instance. Afterwards securityInfo is
     * hidden if it was visible.
     */
    public static void deleteMessage(String msgid) {
        new RecentMsg(instance).deleteMessage(msgid);
        if (ChatFragment.securityInfo.getVisibility() == View.VISIBLE) {
            ChatFragment.securityInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any filter: tempMsgInfos becomes a full copy of msgInfos, and the view scrolls to the
     * top before the adapter is notified. Exceptions are swallowed, so a missing ChatFragment
     * adapter leaves the list unchanged without an error.
     */
    private void defaultMessage() {
        try {
            tempMsgInfos.clear();
            if (!msgInfos.equals(null))
                tempMsgInfos.addAll(msgInfos);
            else
                Toast.makeText(getApplicationContext(), "No Messages", Toast.LENGTH_SHORT).show();

            ChatFragment.scrolltoTOP();
            ChatFragment.chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only messages whose source matches case-insensitively, so "pay" and "PAY" both match a
     * "PAY" message. The filter always starts from the full msgInfos.
     */
    private void filterMessage(String source) {

        try {
            tempMsgInfos.clear();
            if (!msgInfos.equals(null)) {
                /*iterate and add based on source where source = TSK/ENT/PAY
                 * */
                for (MsgInfo msgInfo : msgInfos) {
                    if (msgInfo.getSource().equalsIgnoreCase(source))
                        tempMsgInfos.add(msgInfo);
                }
            } else {
                if (source.equalsIgnoreCase("TSK"))
                    Toast.makeText(getApplicationContext(), "No Tasks", Toast.LENGTH_SHORT).show();
                else if (source.equalsIgnoreCase("ENT"))
                    Toast.makeText(getApplicationContext(), "No Events", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "No Payment Messages", Toast.LENGTH_SHORT).show();
            }
            // The list may have shrunk, so the view scrolls back to the top before redrawing.
            ChatFragment.scrolltoTOP();
            ChatFragment.chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Unlike filterMessage, the type match here is case-sensitive. calendarBeen is refilled from
     * the full tempCalendarBeen, so filters do not compound.
     */
    private void filterCalendar(String name) {
        try {
            if (!CalendarFragment.calendarBeen.equals(null)) {
                CalendarFragment.calendarBeen.clear();
                for (CalendarBean calendarBean : CalendarFragment.tempCalendarBeen) {
                    if (calendarBean.getType().equals(name))
                        CalendarFragment.calendarBeen.add(calendarBean);
                }
            }
            CalendarFragment.calenderListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an activity. The choice is applied
     * only in the OK handler. It is saved both to the "BACKUP" preference and to the settings_tb
     * row whose options is "backup", and the check marks of menu items 0 to 2 change to match.
     */
    public void messageShowDelete(Context context, String msg, ArrayList<MenuItem> menuItems) {

        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SettingsBean settingsBean = new SettingsBean();
                // The newest date is read again because messages may have arrived since onCreate,
                // and the reload below counts its windows back from it.
                maxDateAndCountHashmap = getMaxMsgDateAndCount();
                maxDate = maxDateAndCountHashmap.get("DATE");

                if (delete == 0) {
                    // Keep all only stores the setting and moves the check mark. Nothing is
                    // reloaded, and rows already pruned under an earlier setting do not come back.
                    Util.storeIntoSharedPrefrence(context, "BACKUP", "0");
                    menuItems.get(0).setChecked(true);
                    menuItems.get(1).setChecked(false);
                    menuItems.get(2).setChecked(false);
                    settingsBean.setOptions("backup");
                    settingsBean.setValue("0");
                    DBHandler.updateAndDeleteHandler("settings_tb", Converter.convertSettingsToJson(settingsBean), "options=?", new String[]{"backup"}, true, context);

                } else if (delete == 1) {
                    // The preference must be written before loadMessages, because loadMessages
                    // reads "BACKUP" from preferences to decide how many days to keep when it
                    // prunes.
                    Util.storeIntoSharedPrefrence(context, "BACKUP", "15");
                    // msgInfos is emptied so the reload does not append duplicates. Passing true
                    // makes deleteMessages show a toast with the cutoff date.
                    msgInfos.clear();
                    loadMessages(TabActivity.this, true, DatePickerUtil.addDateToStringDate(maxDate,+1));
                    if (msgInfos != null) {
                        tempMsgInfos.clear();
                        tempMsgInfos.addAll(msgInfos);
                        Log.d(TAG, "MsgInfos  size : " + msgInfos.size());
                        // securityInfo is shown when the reload found no messages and hidden
                        // otherwise.
                        if (msgInfos.size() > 0)
                            ChatFragment.securityInfo.setVisibility(View.GONE);
                        else
                            ChatFragment.securityInfo.setVisibility(View.VISIBLE);
                    } else
                        ChatFragment.securityInfo.setVisibility(View.VISIBLE);
                    // A fresh adapter on tempMsgInfos replaces ChatFragment's static adapter and
                    // is set on the list view, so later notifyDataSetChanged calls reach the
                    // rebuilt list.
                    ChatFragment.chatAdapter = new ChatAdapter(activity, tempMsgInfos);
                    ChatFragment.msgListView.setHasFixedSize(true);
                    ChatFragment.msgListView.setAdapter(ChatFragment.chatAdapter);
                    menuItems.get(0).setChecked(false);
                    menuItems.get(1).setChecked(true);
                    menuItems.get(2).setChecked(false);
                    settingsBean.setOptions("backup");
                    settingsBean.setValue("15");
                    DBHandler.updateAndDeleteHandler("settings_tb", Converter.convertSettingsToJson(settingsBean), "options=?", new String[]{"backup"}, true, context);

                } else if (delete == 2) {
                    // Same steps as the fifteen-day branch, with ten days and menu item 2 checked.
                    Util.storeIntoSharedPrefrence(context, "BACKUP", "10");
                    msgInfos.clear();
                    loadMessages(TabActivity.this, true, DatePickerUtil.addDateToStringDate(maxDate,+1));
                    if (msgInfos != null) {
                        tempMsgInfos.clear();
                        tempMsgInfos.addAll(msgInfos);
                        Log.d(TAG, "MsgInfos  size : " + msgInfos.size());
                        if (msgInfos.size() > 0)
                            ChatFragment.securityInfo.setVisibility(View.GONE);
                        else
                            ChatFragment.securityInfo.setVisibility(View.VISIBLE);
                    } else
                        ChatFragment.securityInfo.setVisibility(View.VISIBLE);
                    ChatFragment.chatAdapter = new ChatAdapter(activity, tempMsgInfos);
                    ChatFragment.msgListView.setHasFixedSize(true);
                    ChatFragment.msgListView.setAdapter(ChatFragment.chatAdapter);
                    menuItems.get(0).setChecked(false);
                    menuItems.get(1).setChecked(false);
                    menuItems.get(2).setChecked(true);
                    settingsBean.setOptions("backup");
                    settingsBean.setValue("10");
                    DBHandler.updateAndDeleteHandler("settings_tb", Converter.convertSettingsToJson(settingsBean), "options=?", new String[]{"backup"}, true, context);
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "Inside Onstart");
        // The service's static isDestroyed flag is false while the activity is started and true
        // after onStop or onDestroy.
        VaniVidhyashramConnectorService.isDestroyed = false;
        chatPause = false;
        // Binds only if onDestroy, or an earlier failure, left the activity unbound.
        doBindService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        chatPause = true;
        Log.d(TAG, "Inside OnStop");
        VaniVidhyashramConnectorService.isDestroyed = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDestroyed = false;
        chatPause = false;
        Log.d(TAG, "Inside Onpause");
        Log.d(TAG, "I go to sleep..");
        // The wakeful receiver is sent an explicit broadcast on every pause, and again in
        // onDestroy and startMyService.
        sendBroadcast(new Intent(getBaseContext(), VaniVidhyashramWakefulServiceReceiver.class));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Inside OnDestroy");
        VaniVidhyashramConnectorService.isDestroyed = true;
        // Unbinds only if doBindService bound earlier, and clears mBounded.
        doUnbindService();
        sendBroadcast(new Intent(getBaseContext(), VaniVidhyashramWakefulServiceReceiver.class));
    }

    /**
     * Appends to msgInfos, so callers clear it first. When the table has rows, the method prunes
     * them by the "BACKUP" preference, reads them by date window or all at once, and then makes
     * tempMsgInfos a full copy. In every case it then updates the stored send and read status of
     * every message in msgInfos. context is cast to Activity when pruning runs.
     */
    public static void loadMessages(Context context, boolean positiveButton, String toDate) {

        try {

            ArrayList<MsgInfo> tempAL = new ArrayList<MsgInfo>();
            int tempCount = 0;
            // The row count is read here, since rows may have come in since onCreate, and again
            // after deleteMessages prunes rows.
            int msgInfoDbCount = MessageController.getMessageCount(context);

            // With no rows, the lists are left as they are and only the status loop below runs,
            // over whatever msgInfos already holds.
            if (msgInfoDbCount > 0) {
                // Pruning runs only when the preference is a number above 0. The count is read
                // again afterwards, because the loop exit below compares against the rows that
                // remain.
                if (Util.retrieveFromSharedPrefrence(context, "BACKUP").trim().length() > 0 && Integer.parseInt(Util.retrieveFromSharedPrefrence(context, "BACKUP")) > 0) {
                    Log.d(TAG, "Inside load messages");
                    deleteMessages((Activity) context, Integer.parseInt(Util.retrieveFromSharedPrefrence(context, "BACKUP")), positiveButton);
                    msgInfoDbCount = MessageController.getMessageCount(context);
                    Log.d(TAG, "Inside load messages after");
                }

                String dbStr = "";

                // More than ten rows are read in five-day windows until at least ten messages are
                // loaded or every row is in memory. Ten or fewer rows are read in one query.
                if (msgInfoDbCount > 10) {
                    String dates[] = getFromAndToDates(toDate);
                    dbStr = getMessagesBasedOnDate(dates, context);
                    Log.d(TAG, "dbStr 1 : " + dbStr);

                    if (dbStr != null && dbStr.trim().length() > 0) {
                        // The same JSON is parsed twice: into msgInfos, which accumulates across
                        // windows, and into tempAL, which holds only this window so its size can
                        // be counted.
                        msgInfos.addAll(Converter.convertJsonToArrayListOfMsgInfo(dbStr));
                        tempAL.addAll(Converter.convertJsonToArrayListOfMsgInfo(dbStr));
                        msgLoader.clear();
                        msgLoader.LoadMessages(msgInfos);
                        // The list is sorted again after every append, because each later window
                        // adds older rows to the end.
                        Collections.sort(msgInfos, MsgInfo.comparator);
                    }

                    Log.d(TAG, "msgInfoDbCount : " + msgInfoDbCount);
                    Log.d(TAG, "msgInfos size : " + msgInfos.size());
                    Log.d(TAG, "tempAL size : " + tempAL.size());
                    // tempCount is the running total of messages read by all windows so far.
                    tempCount = tempAL.size();

                    Log.d(TAG, "Ready to start looping to load messages with to date : " + loadMessagesToDate);
                    // The first window has already been read above. For a to date D, the first
                    // window was D-5 to D-1. Each loop pass then reads the five days before
                    // fromDate, so the passes read D-10 to D-6, then D-15 to D-11, and so on.
                    String fromDate = dates[0];
                    Log.d(TAG, "from date outside loop : " + fromDate);
                    Log.d(TAG, "to date outside loop : " + dates[1]);

                    // Step back in 5-day windows until at least 10 messages are loaded
                    while (tempCount < 10) {
                        tempAL.clear();
                        dates = getFromAndToDates(fromDate);
                        Log.d(TAG, "from date inside loop 1: " + dates[0]);
                        Log.d(TAG, "to date inside loop 1: " + dates[1]);

                        dbStr = getMessagesBasedOnDate(dates, context);

                        msgInfos.addAll(Converter.convertJsonToArrayListOfMsgInfo(dbStr));
                        tempAL.addAll(Converter.convertJsonToArrayListOfMsgInfo(dbStr));
                        msgLoader.clear();
                        msgLoader.LoadMessages(msgInfos);
                        Collections.sort(msgInfos, MsgInfo.comparator);
                        // Example: windows yielding 3, then 4, then 5 messages give totals 3, 7
                        // and 12. The loop stops after its second pass, having read D-5 to D-1,
                        // D-10 to D-6 and D-15 to D-11.
                        tempCount = tempCount + tempAL.size();
                        // fromDate moves back five days, to the start of the window just read,
                        // ready for the next call to getFromAndToDates.
                        fromDate = DatePickerUtil.addDateToStringDate(fromDate, -5);
                        Log.d(TAG, "from date inside loop 2: " + fromDate);
                        Log.d(TAG, "to date inside loop 2: " + dates[1]);
                        Log.d(TAG, "tempAL size inside loop : " + tempCount);
                        // This is the only exit when fewer than ten messages exist. It compares
                        // against the row count left after deleteMessages pruned rows.
                        if (msgInfos.size() == msgInfoDbCount)
                            break;
                    }

                    Log.d(TAG, "Loop completed and tempcount is : " + tempCount);
                } else {
                    dbStr = getAllMessagesFromDb(context);
                    Log.d(TAG, "dbStr 2 : " + dbStr);
                    if (dbStr != null && dbStr.trim().length() > 0) {
                        msgInfos.addAll(Converter.convertJsonToArrayListOfMsgInfo(dbStr));
                        msgLoader.clear();
                        msgLoader.LoadMessages(msgInfos);
                        Collections.sort(msgInfos, MsgInfo.comparator);
                    }
                }
                Log.d(TAG, "Notifying adapter...");
                // tempMsgInfos becomes a full copy of msgInfos, so any chat filter in effect is
                // dropped.
                tempMsgInfos.clear();
                tempMsgInfos.addAll(msgInfos);
            } else {
                Log.d(TAG, "Sorry!!! No messages to load...");
            }

            for (MsgInfo msgInfo : msgInfos) {
                // Messages with status "I" or "D" get their sender status updated and their id
                // removed from MessageController.newMsg. A failed removal is ignored.
                if (msgInfo.getMsgStatus().equals("I") || msgInfo.getMsgStatus().equals("D")) {
                    Util.updateSenderMessages(msgInfo, context, true);
                    try {
                        MessageController.newMsg.remove(msgInfo.getMsgid());
                    } catch (Exception e) {

                    }
                }
                Log.d(TAG, "Updating read status for : " + msgInfo.getMsgid() + " : " + msgInfo.getMsgStatus());
                // Messages still marked "N" as unread are marked read in storage once they are
                // loaded.
                if (msgInfo.getReadStatus().equals("N")) {
                    Util.updateReadMessage(msgInfo, context);
                }
            }
            Log.d(TAG, "End tempMsgInfos.size() : " + tempMsgInfos.size());
        } catch (Exception e) {
            // Any exception ends the load and is only logged. Messages appended before the failure
            // stay in msgInfos.
            Log.e(TAG, "Load messages exp : " + e.toString());
        }
    }


    /**
     * Deletes msginfo_tb rows whose date falls before today minus days. The delete goes through
     * the static DBHandler.updateAndDeleteHandler with no content values.
     */
    public static void deleteMessages(Activity context, int days, boolean positiveButton) {

        Log.d(TAG, "Inside delete messages");

        Calendar c = Calendar.getInstance();
        // days is a day count, 10 or 15 from BACKUP. With 15 the cutoff is today minus 15
        // days on the device calendar.
        c.add(Calendar.DATE, -(days));
        // A zero-padded yyyy-MM-dd string sorts in date order, so the plain string "<" in the
        // query below works as a date comparison.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());

        Log.d(TAG, "Deleted all entries before : " + formattedDate);
        try {
            DBHandler.getInstance();
            // The WHERE clause rebuilds msgDate from characters 1-4, 6-7 and 9 onward joined by
            // '-'. Whatever character is stored at positions 5 and 8, the result has the
            // yyyy-MM-dd shape and compares against the cutoff.
            DBHandler.updateAndDeleteHandler("msginfo_tb", null, "substr(msgDate,1,4)||'-'||substr(msgDate,6,2)||'-'||substr(msgDate,9) < ?", new String[]{formattedDate}, false, context);


            // Only the user-confirmed path (true from the retention dialog) shows the toast.
            // onCreate passes false.
            if (positiveButton)
                Toast.makeText(context, "Deleted Messages older than " + formattedDate, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(TAG, "Delete message exp : " + e.toString());
        }

    }


    /**
     * BETWEEN includes both ends, and dates[0] must not come after dates[1] or no rows match.
     * msgDate is normalised the same way as in deleteMessages. Rows come back as a JSON string,
     * oldest date and time first, for Converter to parse.
     */
    public static String getMessagesBasedOnDate(String[] dates, Context context) {
        Log.d(TAG, "Messages between : " + dates[0] + " and " + dates[1]);
        Log.w("Tab activity ", "line 603 ");
        return DBHandler.selectHandler("msginfo_tb", null, "SELECT * FROM msginfo_tb where substr(msgDate,1,4)||'-'||substr(msgDate,6,2)||'-'||substr(msgDate,9) between ? and ? ORDER BY msgDate,msgTime", new String[]{dates[0], dates[1]}, "RAW", false, false, false, context);
    }

    public static String getAllMessagesFromDb(Context context) {

        Log.d(TAG, "Loading all messages from db");
        Log.w("Tab activity ", "line 611 ");

        // Used when ten or fewer rows exist, so the whole table is read in one query, ordered by
        // date and then time.
        return DBHandler.selectHandler("msginfo_tb", null, "SELECT * FROM msginfo_tb ORDER BY msgDate,msgTime", null, "RAW", false, false, false, context);
    }

    /**
     * Returns the five days before D for SQL BETWEEN, which includes both ends: {D-5, D-1}. It
     * also stores D-6, the day before the window starts, in the static loadMessagesToDate.
     */
    public static String[] getFromAndToDates(String toDate) {
        String fromDate = DatePickerUtil.addDateToStringDate(toDate, -5);
        TabActivity.loadMessagesToDate = DatePickerUtil.addDateToStringDate(fromDate, -1);
        return new String[]{fromDate, DatePickerUtil.addDateToStringDate(toDate, -1)};
    }

    /**
     * The aggregate query returns a single row. If that JSON can't be parsed, the map falls back
     * to today's date and a count of 0. A null query result returns null.
     */
    private HashMap<String, String> getMaxMsgDateAndCount() {
        HashMap<String, String> maxDtMsgCount = null;
        Log.w("Tab Activity ", "line 627 ");
        String jsonStr = DBHandler.selectHandler("msginfo_tb", null, "select count(1),max(msgDate) from msginfo_tb", null, "RAW", false, false, false, getApplicationContext());
        if (jsonStr != null) {
            maxDtMsgCount = new HashMap<String, String>();
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                JSONObject jsonObject;
                // The aggregate returns one row, so the loop runs once. If several rows came back,
                // the last one's values would be kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    // The keys are the column labels SQLite gives the expressions, "max(msgDate)"
                    // and "count(1)".
                    maxDtMsgCount.put("DATE", jsonObject.getString("max(msgDate)"));
                    maxDtMsgCount.put("DBCOUNT", jsonObject.getString("count(1)"));
                }
            } catch (Exception e) {
                maxDtMsgCount.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                maxDtMsgCount.put("DBCOUNT", "0");
                Log.d(TAG, "getMaxMsgDateAndCount exp : " + e.toString());
            }
        }
        return maxDtMsgCount;
    }


    /**
     * The broadcast is sent first, and the check for a running service comes right after it in the
     * same call. The subtitle shows the result of that check.
     */
    void startMyService() {
        getApplicationContext().sendBroadcast(new Intent(getBaseContext(), VaniVidhyashramWakefulServiceReceiver.class));
        if (Util.isMyServiceRunning(VaniVidhyashramConnectorService.class, getBaseContext())) {
            Log.d(TAG, "Service found and running");
            subTitle.setText(Html.fromHtml("<small>Online</small>"));
        } else {

            subTitle.setText(Html.fromHtml("<small>Offline</small>"));
        }
    }

    public void loadBackupInfo(Context context) {
        try {
            Log.w("Tab Activity ", "line 668 ");
            // The call with the true flag returns this result as a single JSON object, which is
            // parsed with JSONObject, and its "value" field becomes backup. A parse failure is
            // logged and leaves backup unchanged.
            String jsonBackupInfo = DBHandler.selectHandler("settings_tb", null, "SELECT * FROM settings_tb", null, "RAW", true, false, false, context);
            if (jsonBackupInfo != null && !jsonBackupInfo.equals("")) {
                Log.d(TAG, "Backup : " + jsonBackupInfo);
                JSONObject jsonObj = new JSONObject(jsonBackupInfo);
                backup = Integer.parseInt(Util.parseJSON(jsonObj, "value"));
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    TextView subTitle;

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_1);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_2);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_3);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is cast to LocalBinder to reach the service object, which is held in
            // mService until the service disconnects.
            mService = (VaniVidhyashramConnectorService) ((LocalBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            Log.d(TAG, "onServiceDisconnected");

        }
    };

    private VaniVidhyashramConnectorService mService;

    void doBindService() {
        Log.d(TAG, "mConnection : " + mConnection);
        Log.d(TAG, "mBounded : " + mBounded);
        try {
            // mBounded is set true as soon as bindService returns, before onServiceConnected has
            // run.
            if (mConnection != null && !mBounded) {
                Log.d(TAG, "Binding Service");
                bindService(new Intent(TabActivity.this,
                        VaniVidhyashramConnectorService.class), mConnection, Context.BIND_AUTO_CREATE);
                mBounded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void doUnbindService() {
        Log.d(TAG, "mConnection : " + mConnection);
        Log.d(TAG, "mBounded : " + mBounded);
        try {
            if (mConnection != null && mBounded) {
                Log.d(TAG, "UnBinding Service");
                // mBounded is cleared only after unbindService returns without throwing.
                unbindService(mConnection);
                mBounded = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "doUnbindService exp : " + e.toString());
        }
    }

    /**
     * Each of these static wrappers builds a new RecentMsg on the current instance. Receiving a
     * message also hides securityInfo.
     */
    public static void recentMessage(MsgInfo msg) {
        new RecentMsg(TabActivity.instance).setMessage(msg);
        if (ChatFragment.securityInfo.getVisibility() == View.VISIBLE)
            ChatFragment.securityInfo.setVisibility(View.GONE);
    }

    public static void recentMessageStatus(Context context, String msgId) {
        new RecentMsg(TabActivity.instance).setMessageView(context, msgId);
    }

    public static void recentTaskMessage(String msgID, String status, String msisdn) {
        new RecentMsg(TabActivity.instance).setTaskMessageView(msgID, status, msisdn);
    }

    public static void setImageOrThumbnail(String attachmentName, Bitmap bitmap) {
        new RecentMsg(TabActivity.instance).setImageMessageView(attachmentName, bitmap);
    }


    public static void recentAudioProgress(String msgID, MediaPlayer mediaPlayer) {
        new RecentMsg(TabActivity.instance).setAudioProgress(msgID, mediaPlayer);
    }

    /**
     * Searches only the rows currently attached to msgListView, matching each row by the text of
     * its msgId view. isPdf false hides the image download controls and shows the file-type
     * icon. isPdf true hides the file download controls.
     */
    public static void updateAttchmentView(final String msgId, final boolean isPdf) {
        try {
            // The caller may be on a background thread. View changes must run on the UI thread, so
            // the work is posted there.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the rows currently attached to the list view are checked. A row that is
                    // off screen is not changed here. The first row with a matching id ends the
                    // search.
                    for (int idx = 0; idx < ChatFragment.msgListView.getChildCount(); idx++) {
                        View v = ChatFragment.msgListView.getChildAt(idx);
                        RelativeLayout attachmentLayout = (RelativeLayout) v.findViewById(R.id.attachmentLayout);
                        RelativeLayout fileLayout = (RelativeLayout) v.findViewById(R.id.fileLayout);
                        TextView messageid_txt = (TextView) v.findViewById(R.id.msgId);
                        ImageView img_download = (ImageView) v.findViewById(R.id.download_img);
                        ImageView file_img = (ImageView) v.findViewById(R.id.fileType_img);
                        ProgressBar img_progress = (ProgressBar) v.findViewById(R.id.downloadProgress);
                        ImageView file_download = (ImageView) v.findViewById(R.id.file_download);
                        ProgressBar file_progress = (ProgressBar) v.findViewById(R.id.fileProgress);
                        if (messageid_txt.getText().toString().equals(msgId)) {
                            if (!isPdf) {
                                img_download.setVisibility(View.GONE);
                                img_progress.setVisibility(View.GONE);
                                file_img.setVisibility(View.VISIBLE);
                            } else if (isPdf) {
                                file_download.setVisibility(View.GONE);
                                file_progress.setVisibility(View.GONE);
                            } else {
                                attachmentLayout.setVisibility(View.GONE);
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
     * A null filePath hides the image. Any other filePath is loaded by Glide into the matching
     * visible row, center-cropped, with a placeholder shown until it loads.
     */
    public static void updateImageView(final String msgId, final String filePath) {
        try {
            // The path is logged before the UI-thread work is posted.
            Log.e("File size : ImageLoader", "" + filePath);
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int idx = 0; idx < ChatFragment.msgListView.getChildCount(); idx++) {
                        View v = ChatFragment.msgListView.getChildAt(idx);
                        TextView messageid_txt = (TextView) v.findViewById(R.id.msgId);
                        if (messageid_txt.getText().toString().equals(msgId)) {
                            ImageView img = (ImageView) v.findViewById(R.id.message_image);
                            if (filePath != null) {
                                img.setVisibility(View.VISIBLE);
                                // Glide.with(instance) ties the load to the activity's lifecycle.
                                // crossFade fades the image in over the placeholder once it has
                                // loaded.
                                Glide
                                        .with(instance)
                                        .load(filePath)
                                        .centerCrop()
                                        .placeholder(R.drawable.placeholder)
                                        .crossFade()
                                        .into(img);

                            } else {
                                img.setVisibility(View.GONE);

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
     * True for two seconds after the first back press. A second press within that time calls
     * super.onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        try {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            // Example: a press at 0 ms sets the flag and shows the toast. A press at 1500 ms
            // exits. A press at 2500 ms finds the flag cleared and starts over.
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is created on the UI thread, so the reset runs there 2000 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Serves the three fixed pages. FragmentPagerAdapter calls getItem only when it has no
     * fragment yet for a position. Each page comes from its fragment's getInstance.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;
        String TAG = "SectionsPagerAdapter";

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Log.d(TAG, "getItem");
            switch (position) {
                case 0: {
                    fragment = ChatFragment.getInstance();

                    break;
                }
                case 1: {
                    fragment = CalendarFragment.getInstance();
                    break;
                }
                case 2: {
                    fragment = LeaveFragment.getInstance();
                    break;
                }
            }

            // Records the fragment for this position. destroyItem removes the entry when the pager
            // releases the page.
            viewPagerFragmentHashmap.put(position, fragment);
            Log.d(TAG, "Loading fragment : " + fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            viewPagerFragmentHashmap.remove(position);
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle. A position outside 0 to 2
            // would make getItem return null.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // CHAT is also the title returned for any unexpected position.
            String tabName = "CHAT";
            switch (position) {
                case 0: {
                    tabName = "CHAT";
                    break;
                }
                case 1: {
                    tabName = "CALENDAR";
                    break;
                }
                case 2: {
                    tabName = "LEAVE";
                    break;
                }
            }

            return tabName;
        }
    }


    /**
     * Shows the menu items for the selected tab: tab 0 shows show message and filter, tab 1 shows
     * refresh and filter calendar, tab 2 hides all four. The retention items at indices 0 to 2 are
     * never changed here. menuItems must already have been filled by onCreateOptionsMenu.
     */
    class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "DetailOnPageChangeListener : " + position);
            tabPosition = position;
            if (position == 0) {
                menuItems.get(3).setVisible(true);
                menuItems.get(4).setVisible(true);
                menuItems.get(5).setVisible(false);
                menuItems.get(6).setVisible(false);
            } else if (position == 1) {
                menuItems.get(3).setVisible(false);
                menuItems.get(4).setVisible(false);
                menuItems.get(5).setVisible(true);
                menuItems.get(6).setVisible(true);
            } else if (position == 2) {
                menuItems.get(3).setVisible(false);
                menuItems.get(4).setVisible(false);
                menuItems.get(5).setVisible(false);
                menuItems.get(6).setVisible(false);
            }


        }
    }

    /**
     * Adds an incoming message to msgInfos, tempMsgInfos and msgLoader unless it is already
     * listed. It is appended at the end without sorting, and the list then scrolls to the top.
     */
    @Override
    public void updateRecentMessage(MsgInfo msgValues) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isShown = false;
                    Calendar calendar = Calendar.getInstance();
                    // Only the day of the month is compared. Example: on day 10 the threshold is
                    // 6, so a matching id dated day 7 counts as shown but one dated day 5 is added
                    // again. On day 2 the threshold is -2, so any matching id counts.
                    int date = calendar.get(Calendar.DATE);
                    // The incoming message is treated as already shown only if an entry in
                    // tempMsgInfos has the same id and the day of month of its msgDate is greater
                    // than today's day of month minus 4.
                    for (MsgInfo msgInfo : tempMsgInfos) {
                        Log.d(TAG, "Received Message Id " + msgValues.getMsgid());
                        Log.d(TAG, "Matching Message Id " + msgInfo.getMsgid());
                        // The day is the third '-'-separated field of msgDate, parsed as an int.
                        if (msgInfo.getMsgid().equals(msgValues.getMsgid()) && Integer.parseInt(msgInfo.getMsgDate().split("-")[2]) > (date - 4)) {
                            isShown = true;
                            break;
                        }
                    }
                    if (!isShown) {
                        Log.d(TAG, "Message id not found so adding to show");
                        msgInfos.add(msgValues);
                        tempMsgInfos.add(msgValues);
                        msgLoader.addMessages(msgValues);
                        ChatFragment.chatAdapter.notifyDataSetChanged();
                        ChatFragment.scrolltoTOP();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Updating recent message exp : " + e.toString());
        }

    }

    /**
     * Removes the first entry in tempMsgInfos with this id from both lists. tempMsgInfos is filled
     * by addAll from msgInfos, so the same object is in both lists. isDelete is not read.
     */
    @Override
    public void updateRecentMessage(String msgID, boolean isDelete) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean found = false;
                    MsgInfo msgval = null;
                    for (int i = 0; i < tempMsgInfos.size(); i++) {
                        MsgInfo msgInfo = tempMsgInfos.get(i);
                        if (msgInfo.getMsgid().equals(msgID)) {
                            msgval = msgInfo;
                            found = true;
                            break;
                        }
                    }
                    if (found && msgval != null) {
                        msgInfos.remove(msgval);
                        tempMsgInfos.remove(msgval);
                        ChatFragment.chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Updating recent message exp : " + e.toString());
        }
    }

    /**
     * Unlike the other view helpers this runs on the calling thread. For the visible row whose id
     * matches case-insensitively, it reads that message's stored row through getLastMessageStatus.
     */
    @Override
    public void changeMsgStatus(Context context, String msgID) {
        try {
            if (ChatFragment.msgListView != null) {
                for (int idx = 0; idx < ChatFragment.msgListView.getChildCount(); idx++) {
                    View v = ChatFragment.msgListView.getChildAt(idx);
                    ImageView status = (ImageView) v.findViewById(R.id.msgStatus);
                    TextView messageid_txt = (TextView) v.findViewById(R.id.msgId);
                    if (msgID.equalsIgnoreCase(messageid_txt.getText().toString())) {
                        getLastMessageStatus(context, messageid_txt.getText().toString());

                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void changeAudioProgress(String msgId, MediaPlayer mp) {

    }

    public MsgInfo getLastMessageStatus(Context context, String msgid) {

        Log.w("Tab activity ", "line 920 ");
        // The WHERE clause is "msgid=?" with the id bound. The true flag returns the single row as
        // JSON for Converter.convertJsonToMsgInfo.
        String msgInfoJson = DBHandler.selectHandler("msginfo_tb", null, "msgid=?", new String[]{msgid}, null, true, false, false, context);

        return Converter.convertJsonToMsgInfo(msgInfoJson);
    }


    @Override
    public void setImageBitmap(final String msgID, final Bitmap bitmap) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ChatFragment.msgListView != null) {
                        for (int idx = 0; idx < ChatFragment.msgListView.getChildCount(); idx++) {
                            View v = ChatFragment.msgListView.getChildAt(idx);
                            TextView messageid_txt = (TextView) v.findViewById(R.id.msgId);
                            ImageView img = (ImageView) v.findViewById(R.id.message_image);
                            if (msgID.equalsIgnoreCase(messageid_txt.getText().toString())) {
                                // A null bitmap hides the image in the matching visible row.
                                // Otherwise the bitmap is set and the image shown.
                                if (bitmap != null) {
                                    img.setImageBitmap(bitmap);
                                    img.setVisibility(View.VISIBLE);
                                } else {
                                    img.setVisibility(View.GONE);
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

    @Override
    public void changeTaskStatus(final String msgID, final String status, final String msisdn) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ChatFragment.msgListView != null) {
                        for (int idx = 0; idx < ChatFragment.msgListView.getChildCount(); idx++) {
                            View v = ChatFragment.msgListView.getChildAt(idx);
                            TextView messageid_txt = (TextView) v.findViewById(R.id.msgId);
                            TextView task_status = (TextView) v.findViewById(R.id.task_status);
                            if (msgID.equalsIgnoreCase(messageid_txt.getText().toString())) {
                                // Status "C" shows COMPLETED. Any other status shows TAKEN when
                                // msisdn equals ChatFragment.fromJid, and otherwise TAKEN BY
                                // followed by that participant's name from ChatAdapter.users.
                                if (status.equalsIgnoreCase("C"))
                                    task_status.setText("COMPLETED");
                                else {
                                    if (!ChatFragment.fromJid.equals(msisdn))
                                        task_status.setText("TAKEN BY " + ChatAdapter.users.getParticipant(msisdn).getName());
                                    else
                                        task_status.setText("TAKEN");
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

}
