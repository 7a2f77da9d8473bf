package com.galvera.bm.vanividhyashram;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.fragment.LeaveFragment;

import java.io.InputStream;
import java.util.Collections;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.garmeren.ChatMessage;
import org.garmeren.Connector;
import org.garmeren.VaniVidhyashramConnectorService;
import org.garmeren.MessageController;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import stubs.SchoolServer;

/**
 * The host's part for the tests: the stub back end, the runtime permissions that the user grants,
 * idling the main looper while AsyncTasks and XMPP run on real threads, and the user's login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.NoSyncPending.class, AppHost.UndecodableIsNull.class})
public abstract class AppHost {
    public static final String PHONE = "9876543210", USER_ID = "ravi.kumar";
    public static final String CLASS_ROOM = "class-5a@conference.messaging.example";
    public static final String PARENT_JID = "ravi.kumar@messaging.example", TEACHER_JID = "lakshmi.teacher@messaging.example";
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        SchoolServer.start();
    }

    /** Robolectric's ContentResolver has no isSyncPending (no content service): no sync is ever pending. */
    @Implements(ContentResolver.class)
    public static class NoSyncPending extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }

    /** Like Android, BitmapFactory gives null for a stream that it cannot decode (Robolectric throws). */
    @Implements(BitmapFactory.class)
    public static class UndecodableIsNull extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream stream) {
            try {
                return ShadowBitmapFactory.decodeStream(stream);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The user grants the runtime permissions; binding the connector service hands over its own binder. */
    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VaniVidhyashramConnectorService.class),
                Robolectric.buildService(VaniVidhyashramConnectorService.class).get().onBind(null));
    }

    /** Idles the main looper (advancing its clock) until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog that shows (progress dialogs aside), or null. */
    public static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Types the mobile number and user id into the login form and taps Login. */
    public static void submitLogin(SplashscreenActivity splash, String phone, String userId) {
        ((EditText) splash.findViewById(R.id.empID)).setText(phone);
        ((EditText) splash.findViewById(R.id.password)).setText(userId);
        splash.findViewById(R.id.verify).performClick();
    }

    /** The next activity that the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the parent in through the login form; the intent of the main screen that it starts. */
    public Intent loginForm() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        submitLogin(splash, PHONE, USER_ID);
        Intent next = nextStarted(splash);
        waitFor("the participants of the school", () -> rows("participant_tb", "type=?", "U") > 0);
        return next;
    }

    /** Logs the parent in through the login form and opens the main screen that it starts. */
    public TabActivity login() {
        return Robolectric.buildActivity(TabActivity.class, loginForm()).setup().get();
    }

    /** Opens the LEAVE tab and taps its grid item (0 leave, 1 feedback); the dialog that it shows. */
    public static Dialog openLeaveTabItem(TabActivity tab, int position) {
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(2).select();
        waitFor("the leave tab", () -> LeaveFragment.getInstance().getView() != null
                && ((GridView) LeaveFragment.getInstance().getView().findViewById(R.id.leave_fragment_grid)).getChildCount() == 2);
        GridView grid = LeaveFragment.getInstance().getView().findViewById(R.id.leave_fragment_grid);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A message of the school to the parent as the connector hands it on: a ChatMessage whose body
     * is AES text (the server's key) of a MessageBean JSON.
     */
    public static ChatMessage schoolMessage(String msgId, String source, String attachmentType, String messageBeanJson, String date) {
        ChatMessage message = new ChatMessage(TEACHER_JID, PARENT_JID, SchoolServer.encrypt(messageBeanJson), msgId, false, source, attachmentType, false, null);
        message.Date = date;
        message.Time = "10:00:00";
        message.senderName = "Lakshmi Narayanan";
        return message;
    }

    /** Stores a received message the way the connector does: through MessageController. */
    public void receive(ChatMessage message) {
        MessageController controller = MessageController.getInstance();
        controller.setMessage(message, app);
        controller.insertMessage();
    }

    /** The row of the chat list that shows the message, once the list holds it. */
    public static View row(TabActivity tab, String msgId) {
        waitFor("the row of " + msgId, () -> laidOutRow(tab, msgId) != null);
        View row = laidOutRow(tab, msgId);
        assertTrue(row.isShown());
        return row;
    }

    private static View laidOutRow(TabActivity tab, String msgId) {
        RecyclerView list = tab.findViewById(R.id.msgListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (msgId.equals(((TextView) list.getChildAt(i).findViewById(R.id.msgId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Logs in; the connector service that the wakeful receiver asks for is started as the host
     * does, and the app's XMPP login joins its class room. File transfers stay on loopback.
     */
    public TabActivity loginWithConnector() {
        Socks5Proxy.getSocks5Proxy().replaceLocalAddresses(Collections.singletonList("127.0.0.1"));
        TabActivity tab = login();
        waitFor("the connector service to be started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VaniVidhyashramConnectorService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(VaniVidhyashramConnectorService.class, service).create().startCommand(0, 1);
        waitFor("the app in its class room", () -> Connector.connection.isAuthenticated()
                && MultiUserChatManager.getInstanceFor(Connector.connection).getJoinedRooms().contains(CLASS_ROOM));
        return tab;
    }

    /** The school's side: the class teacher's own client, on resource Android, asking for delivery receipts. */
    public static XMPPTCPConnection school() throws Exception {
        XMPPTCPConnection school = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setServiceName("messaging.example").setHost("messaging.example")
                .setPort(5222).setUsernameAndPassword("lakshmi.teacher", "lakshmi2024").setResource("Android").build());
        school.connect().login();
        DeliveryReceiptManager.getInstanceFor(school).autoAddDeliveryReceiptRequests();
        DeliveryReceiptManager.getInstanceFor(school).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        return school;
    }

    /** The number of rows of a table that match a selection. */
    public int rows(String table, String selection, String... args) {
        try {
            return new JSONArray(DBHandler.selectHandler(table, null, selection, args, null, false, false, false, app)).length();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the stub back end got a status post (104) with this status for the message. */
    public static boolean statusPosted(String msgId, String status) {
        return SchoolServer.statuses(msgId).stream().anyMatch(s -> s.has("status") && status.equals(s.get("status").getAsString()));
    }
}
