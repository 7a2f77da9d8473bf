/*
 * Submits feedback from the second item of the LEAVE tab in three cases. Empty text draws an alert
 * and sends no 108 request. Padded text is sent trimmed, with userId P101. In the last case
 * AsyncTask work is held in a list, so the network can be removed between the tap on Submit and
 * the post. That send then shows the network alert, closes the progress dialog and never reaches
 * the server.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.SchoolServer;

/** Job 11: send feedback from the LEAVE tab. */
public class FeedbackTest extends AppHost {

    @Test
    public void emptyFeedbackIsRefusedAndAGoodOneIsSent() {
        TabActivity tab = login();
        Dialog feedback = openLeaveTabItem(tab, 1);

        feedback.findViewById(R.id.submit_button).performClick();
        waitFor("the empty feedback message", () -> "Please enter text for feedback".equals(latestAlert()));
        // The refusal happens before any request, so the server's list for 108 is still empty.
        assertEquals(0, SchoolServer.requests("108").size());

        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("  The new bus timings suit us well.  ");
        feedback.findViewById(R.id.submit_button).performClick();
        waitFor("the success message", () -> "Your feedback has been submitted successfully.".equals(latestAlert()));
        // Leading and trailing spaces are stripped before the text is posted; the inner spaces
        // stay.
        assertEquals(Arrays.asList("The new bus timings suit us well."), SchoolServer.feedback());
        // The first 108 request's JSON body names the logged-in user as P101.
        assertEquals("P101", JsonParser.parseString(SchoolServer.requests("108").get(0)).getAsJsonObject().get("userId").getAsString());

        // The network drops between the tap on Submit and the post: the spinner closes, the network message shows.
        feedback = openLeaveTabItem(tab, 1);
        List<Runnable> posts = new ArrayList<>();
        // Every task handed to the AsyncTask executor is added to posts instead of running, so the
        // connectivity change below can land before the post.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("Thank you for the trip.");
        feedback.findViewById(R.id.submit_button).performClick();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The held tasks run only now, with no active network.
        posts.forEach(Runnable::run);
        waitFor("the network message", () -> "Please check your network connectivity and try again".equals(latestAlert()));
        assertFalse(StaticValues.progressDialog.isShowing());
        assertFalse(SchoolServer.feedback().contains("Thank you for the trip."));
    }
}
