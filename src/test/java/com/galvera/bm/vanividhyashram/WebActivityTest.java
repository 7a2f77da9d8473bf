/*
 * Checks that the media viewer screen shows a VID type in the VideoView with the WebView hidden. A
 * DOC type is shown the other way round, loaded through an embedded document viewer URL. open()
 * builds the activity from its TITLE, URL and TYPE extras.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.galvera.bm.vanividhyashram.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: view a video or a document. */
public class WebActivityTest extends AppHost {
    /**
     * Base URL for the files; each test names one file under it.
     */
    private static final String FILES = "https://app-server.example:8080/files/";

    @Test
    public void videoGoesToTheVideoViewAndDocumentToTheViewer() {
        WebActivity video = open("VID", FILES + "lesson.mp4");
        // The screen title comes from the TITLE extra.
        assertEquals("Lesson", video.getTitle());
        VideoView videoView = video.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.webview).getVisibility());
        assertEquals(FILES + "lesson.mp4", shadowOf(videoView).getVideoURIString());

        WebActivity document = open("DOC", FILES + "circular.pdf");
        WebView webView = document.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, document.findViewById(R.id.videoView).getVisibility());
        // The document URL is appended raw, without encoding, after an http viewer address with
        // embedded=true.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + FILES + "circular.pdf", shadowOf(webView).getLastLoadedUrl());
    }

    private WebActivity open(String type, String url) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("TITLE", "Lesson").putExtra("URL", url).putExtra("TYPE", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }
}
