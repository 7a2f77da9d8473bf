package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;

import stubs.SchoolServer;

/** Job 11: send feedback from the LEAVE tab. */
public class FeedbackTest extends AppHost {

    @Test
    public void emptyFeedbackIsRefusedAndAGoodOneIsSent() {
        TabActivity tab = login();
        Dialog feedback = openLeaveTabItem(tab, 1);

        feedback.findViewById(R.id.submit_button).performClick();
        waitFor("the empty feedback message", () -> "Please enter text for feedback".equals(latestAlert()));
        assertEquals(0, SchoolServer.requests("108").size());

        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("  The new bus timings suit us well.  ");
        feedback.findViewById(R.id.submit_button).performClick();
        waitFor("the success message", () -> "Your feedback has been submitted successfully.".equals(latestAlert()));
        assertEquals(Arrays.asList("The new bus timings suit us well."), SchoolServer.feedback());
        assertEquals("P101", JsonParser.parseString(SchoolServer.requests("108").get(0)).getAsJsonObject().get("userId").getAsString());
    }
}
