/*
 * Checks the main screen after login. It expects three tabs named CHAT, CALENDAR and LEAVE and the
 * subtitle Online. The toolbar menu must show the chat items only on the chat tab and the calendar
 * items only on the calendar tab, with neither set on LEAVE. One back press shows a toast and
 * keeps the activity, and a second finishes it. A new TabActivity built with no active network
 * must show Offline.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the main screen. */
public class MainScreenTest extends AppHost {

    @Test
    public void tabsSubtitleMenuOfEachTabAndBackTwiceToExit() {
        TabActivity tab = login();
        TabLayout tabs = tab.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("CHAT", tabs.getTabAt(0).getText());
        assertEquals("CALENDAR", tabs.getTabAt(1).getText());
        assertEquals("LEAVE", tabs.getTabAt(2).getText());
        assertEquals("Online", subtitle(tab));

        // Visiting each tab and returning to chat shows that the menu is updated on every switch,
        // not only when the screen opens.
        assertMenu("chat", true, false);
        select(tabs, 1);
        assertMenu("calendar", false, true);
        select(tabs, 2);
        assertMenu("leave", false, false);
        select(tabs, 0);
        assertMenu("chat again", true, false);

        tab.onBackPressed();
        assertFalse(tab.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // The second press must come after the first one's toast, and here it finishes the
        // activity.
        tab.onBackPressed();
        assertTrue(tab.isFinishing());

        // The subtitle is read when an activity is set up, so a fresh activity is built after the
        // network is cleared.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Offline", subtitle(Robolectric.buildActivity(TabActivity.class).setup().get()));
    }

    private static String subtitle(TabActivity tab) {
        return ((TextView) tab.findViewById(R.id.app_sub_title)).getText().toString();
    }

    private static void select(TabLayout tabs, int position) {
        ((View) tabs.getTabAt(position).view).performClick();
        // Idling runs the queued tab change and menu update before the menu is read.
        ShadowLooper.idleMainLooper();
    }

    /** The items that the toolbar's menu shows: the chat options and the calendar options. */
    private static void assertMenu(String tab, boolean chatItems, boolean calendarItems) {
        Menu menu = TabActivity.toolbar.getMenu();
        assertEquals(tab + ": filter", chatItems, menu.findItem(R.id.filter).isVisible());
        assertEquals(tab + ": keep messages", chatItems, menu.findItem(R.id.show_message).isVisible());
        assertEquals(tab + ": refresh", calendarItems, menu.findItem(R.id.refresh).isVisible());
        assertEquals(tab + ": calendar filter", calendarItems, menu.findItem(R.id.filter_calendar).isVisible());
    }
}
