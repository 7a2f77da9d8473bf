/*
 * Shows a video or a document chosen by the "TYPE" intent extra, titled with "TITLE" and loaded
 * from "URL". "VID" plays the URL in a VideoView with media controls, keeping a progress dialog up
 * until the player is prepared and then starting playback. "DOC" loads the URL inside an embedded
 * online document viewer in a WebView with JavaScript on, showing the dialog while the page loads.
 * Any other TYPE configures neither view.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvera.bm.vanividhyashram.R;

@SuppressWarnings("all")
public class WebActivity extends AppCompatActivity{
	WebView webView;
	VideoView videoView;
	ProgressDialog pDialog;
	String TAG = "WebActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String strTitle = getIntent().getStringExtra("TITLE");
        String strURL = getIntent().getStringExtra("URL");
        String strType = getIntent().getStringExtra("TYPE");
        setTitle(strTitle);
        webView = (WebView) findViewById(R.id.webview);
		videoView = (VideoView) findViewById(R.id.videoView);

		// The match is exact, so "vid" or "Video" falls through to the "DOC" check and then to
		// nothing.
		if(strType.equals("VID")){
			Log.d(TAG, "Viewing video : "+strURL);
			webView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Buffering...");
			pDialog.setIndeterminate(false);
			// show progress dialog
			pDialog.show();
			try {
				// Start the MediaController
				MediaController mediacontroller = new MediaController(this);
				// Anchoring places the playback controls over the video view.
				mediacontroller.setAnchorView(videoView);
				// Get the URI from the URL string
				Uri video = Uri.parse(strURL);
				videoView.setMediaController(mediacontroller);
				videoView.setVideoURI(video);
				
				

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// Close the progress bar and play the video
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The dialog is dismissed before playback starts, so the buffering message
					// covers only the preparation time.
					pDialog.dismiss();
					videoView.start();
				}
			});
		}else if(strType.equals("DOC")){
			Log.d(TAG, "Viewing doc : "+strURL);
			webView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
	        // The URL is appended unchanged as the url parameter of the viewer page, so the
	        // WebView renders the document through that service rather than loading the file
	        // directly.
	        webView.loadUrl("http://docs.google.com/gview?embedded=true&url="+strURL); 
	        
	        pDialog = new ProgressDialog(this);
			pDialog.setMessage("Buffering...");
			pDialog.setIndeterminate(false);
			
	        webView.setWebChromeClient(new WebChromeClient() {
                 @Override
                 public void onProgressChanged(WebView view, int progress) {
                     // show() runs on every progress callback and dismiss() only above 90. For
                     // example, progress 50 keeps the dialog up, and 95 closes it.
                     pDialog.show();

                     if (progress > 90)
                          pDialog.dismiss();
                 }
            });
        }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes the screen directly with finish().
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
