package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.Util;

import org.garmeren.VaniVidhyashramConnectorService;
import org.junit.Before;
import org.junit.Test;
import org.landerix.Task;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.SchoolServer;

/** Job 15: the sync account, the provider's change notice and the sync adapter's post. */
@Config(shadows = PlumbingTest.NoSyncPending.class)
public class PlumbingTest extends AppHost {

    /**
     * The host's part: Robolectric's ContentResolver lacks isSyncPending (it has no content
     * service); it counts a requested sync as active at once, so no sync is ever pending.
     */
    @Implements(ContentResolver.class)
    public static class NoSyncPending extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }

    /** The host's part: binding the connector service hands TabActivity the service's own binder. */
    @Before
    public void serviceBinds() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VaniVidhyashramConnectorService.class),
                Robolectric.buildService(VaniVidhyashramConnectorService.class).get().onBind(null));
    }

    @Test
    public void splashCreatesTheSyncAccountAndATaskWriteReachesTheServer() {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.galvera.bm.vanividhyashram.accounts");
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], "com.galvera.bm.vanividhyashram"));

        login();
        String msgId = "tsk" + System.nanoTime();
        String today = DatePickerUtil.getCurrentDateOnly();
        receive(schoolMessage(msgId, "TSK", "TXT", "{\"title\":\"Bring the atlas\",\"description\":\"Geography\",\"start_date\":\"" + today.replace('-', '/')
                + "\",\"end_date\":\"" + today.replace('-', '/') + "\"}", today));
        waitFor("the message marked seen", () -> rows("msginfo_tb", "msgid=? and msgStatus=?", msgId, "R") == 1);
        Util.updateMessages("task_tb", new Task(msgId, null, "P", null, "N"), app, true);
        waitFor("the 104 post of the task in progress", () -> SchoolServer.statuses(msgId).stream().anyMatch(s -> s.get("status").getAsString().equals("301")));
        waitFor("the task marked synced", () -> rows("task_tb", "msgid=? and sync=?", msgId, "Y") == 1);
    }
}
