/*
 * Shows a full-screen, swipeable pager of images or videos under a black overlay action bar. The
 * adapter's source depends on the intent extras. If "action" is present, the list comes from the
 * "path" extra. Otherwise "TYPE" equal to "Photo" loads the images in StaticValues.FILE_PATH
 * through PhotoUtils, and any other TYPE loads the videos there. The pager opens at the "position"
 * extra, and when "path" is supplied each page change sets the title to an "n of total" counter.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.adapter.PhotoPickerAdapter;
import com.galvera.bm.vanividhyashram.utils.PhotoUtils;
import com.galvera.bm.vanividhyashram.utils.StaticValues;

@SuppressWarnings("all")
public class PhotoPickerActivity extends AppCompatActivity {
	String TAG  = "PhotoPickerActivity";
	private ViewPager viewPager;
    private PhotoPickerAdapter adapter;
    private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call has to
		// come before setContentView; it lets the action bar float over the pager.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_picker_viewpager);
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.BLACK);
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
		viewPager = ((ViewPager) findViewById(R.id.pager));
		System.out.println(" >>>> inside photoPickerAct <<<<");
		Intent intent = getIntent();
		// Defaults to 0, so the pager opens on the first page when no position is passed.
		int position = intent.getIntExtra("position", 0);

		if (getIntent().getStringArrayListExtra("path") != null) {
			for(int i=0;i<getIntent().getStringArrayListExtra("path").size();i++) {
				Log.d(TAG,"URL "+ i +" : "+ getIntent().getStringArrayListExtra("path").get(i));
			}
		}

		// The "action" check wins over "TYPE". If neither extra is present, no branch runs and
		// adapter stays null when it is handed to the pager.
		if(getIntent().getStringExtra("action") != null){
			adapter  = new PhotoPickerAdapter(PhotoPickerActivity.this,getIntent().getStringArrayListExtra("path"),false, " ");
		}else if(intent.getStringExtra("TYPE") != null){
			// The comparison is exact and case-sensitive, so a TYPE of "photo" or "Image" falls
			// into the video branch.
			if (intent.getStringExtra("TYPE").equals("Photo")) {
				adapter = new PhotoPickerAdapter(PhotoPickerActivity.this, PhotoUtils.getAllImageFromParticularImageFolder(PhotoPickerActivity.this, StaticValues.FILE_PATH), true, intent.getStringExtra("TYPE"));
			} else {
				adapter = new PhotoPickerAdapter(PhotoPickerActivity.this, PhotoUtils.getAllVideoFromParticularVideoFolder(PhotoPickerActivity.this, StaticValues.FILE_PATH), true, intent.getStringExtra("TYPE"));
			}
		} 
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	// The counter is 1-based against the size of the "path" list, so selecting index 2
            	// of a 5-item list shows "3 of 5". Without a path extra the title is left
            	// unchanged.
            	if (getIntent().getStringArrayListExtra("path") != null){
                actionBar.setTitle((position+1)+ " of " + getIntent().getStringArrayListExtra("path").size());
            	}
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
		viewPager.setAdapter(adapter);
		// The start page is set after the adapter, so the pager has pages to move to.
		viewPager.setCurrentItem(position);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("Inside Destory in photoActivity");
	}

	@Override 
	public void onBackPressed()
	{
	     super.onBackPressed();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		System.out.println("Inside Onbackpressed photoactivity");
		if(item.getItemId() == android.R.id.home){
			// The adapter reference is dropped before the default back handling closes the screen.
			adapter = null;
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
