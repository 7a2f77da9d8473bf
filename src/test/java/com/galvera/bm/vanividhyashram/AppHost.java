package com.galvera.bm.vanividhyashram;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.garmeren.ChatMessage;
import org.garmeren.MessageController;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SchoolServer;

/**
 * The host's part for the tests: the stub back end, the runtime permissions that the user grants,
 * idling the main looper while AsyncTasks and XMPP run on real threads, and the user's login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    public static final String PHONE = "9876543210", USER_ID = "ravi.kumar";
    public static final String PARENT_JID = "ravi.kumar@messaging.example", TEACHER_JID = "lakshmi.teacher@messaging.example";
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        SchoolServer.start();
    }

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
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

    /** Logs the parent in through the login form and opens the main screen that it starts. */
    public TabActivity login() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        submitLogin(splash, PHONE, USER_ID);
        Intent next = nextStarted(splash);
        waitFor("the participants of the school", () -> rows("participant_tb", "type=?", "U") > 0);
        return Robolectric.buildActivity(TabActivity.class, next).setup().get();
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

    /** The number of rows of a table that match a selection. */
    public int rows(String table, String selection, String... args) {
        try {
            return new JSONArray(DBHandler.selectHandler(table, null, selection, args, null, false, false, false, app)).length();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
