/*
 * Submits the splash screen's login form with empty fields, then a nine-digit number, then good
 * details. Each bad case must raise its own alert. The good case must start TabActivity, fill
 * calendar_tb and store the phone and user id in shared preferences. It must also write exactly
 * one participant of type M and at least one of type G. The second test uses an unknown user id
 * and expects the refusal, no started activity and an empty PARTICIPANT preference.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: log in. */
public class LoginTest extends AppHost {

    @Test
    public void formChecksThenGoodLoginOpensMainScreenWithStoredParticipant() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        submitLogin(splash, "", "");
        waitFor("the empty-fields message", () -> "Please Enter User ID and Mobile Number".equals(latestAlert()));
        // 987654321 has nine digits, and the form refuses it as a mobile number.
        submitLogin(splash, "987654321", USER_ID);
        waitFor("the mobile number message", () -> "Please Enter Valid Mobile Number".equals(latestAlert()));

        submitLogin(splash, PHONE, USER_ID);
        assertEquals(TabActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        waitFor("the calendar rows", () -> rows("calendar_tb", null) > 0);
        // USERID holds the phone number and PASSWORD holds the user id.
        assertEquals(PHONE, Util.retrieveFromSharedPrefrence(app, "USERID"));
        assertEquals(USER_ID, Util.retrieveFromSharedPrefrence(app, "PASSWORD"));
        assertEquals(1, rows("participant_tb", "type=?", "M"));
        assertTrue(rows("participant_tb", "type=?", "G") > 0);
    }

    @Test
    public void wrongUserIdShowsTheRefusalAndStaysOnTheForm() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        submitLogin(splash, PHONE, "someone.else");
        waitFor("the refusal", () -> latestAlert() != null);
        assertEquals("Invalid User ID for this mobile number.", latestAlert());
        // No activity is started when the login is refused, so the user stays on the form.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", Util.retrieveFromSharedPrefrence(app, "PARTICIPANT"));
    }
}
