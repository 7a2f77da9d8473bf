/*
 * Pages through local image or video files in a ViewPager, one full-page preview per path, and
 * lets the user hand the shown file back to the hosting Activity. instantiateItem inflates a page
 * and fills it with a reduced image or a video thumbnail, depending on fileType. It also wires
 * send and cancel buttons that finish the Activity, and destroyItem removes the page again. The
 * page's root view doubles as the key object returned to the pager, which isViewFromObject and
 * destroyItem cast to RelativeLayout, so the layout root must be one.
 */
package com.galvera.bm.vanividhyashram.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.utils.TouchImageView;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerAdapter extends PagerAdapter {

    String TAG = "PhotoPickerAdapter";
    // Declare Variables
    Bitmap bitmap;
    private LayoutInflater inflater;
    private Activity _activity;
    private ArrayList<String> _imagePaths;
    /**
     * When false, both buttons are hidden on every page.
     */
    private boolean isSendCancelVisible;
    /**
     * Only the exact string "Video" selects the thumbnail path; null or any other value is treated
     * as an image.
     */
    private String fileType;

    public PhotoPickerAdapter(Activity activity,
                              ArrayList<String> imagePaths, boolean isSendCancelVisible, String fileType) {
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.isSendCancelVisible = isSendCancelVisible;
        this.fileType = fileType;

    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager matches pages by identity against the object returned from instantiateItem.
        return view == ((RelativeLayout) object);
    }

    /**
     * Builds the preview page for an image or video with send and cancel buttons.
     *
     * @param position = position of image
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so that the page can be added to the ViewPager
        // explicitly just before it is returned.
        View viewLayout = inflater.inflate(R.layout.photo_picker_view, container,
                false);

        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        Button btnSend = (Button) viewLayout.findViewById(R.id.btnSend);
        Button btnCancel = (Button) viewLayout.findViewById(R.id.btnCancel);
        ImageView playButton = (ImageView) viewLayout.findViewById(R.id.play);


        if (!isSendCancelVisible) {
            btnSend.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
        //create bitmap to show image in viewpager
        if (fileType != null) {
            if (fileType.equals("Video")) {
                playButton.setVisibility(View.VISIBLE);
                // createVideoThumbnail returns null when no frame can be read, and a null bitmap
                // leaves the page blank.
                bitmap = ThumbnailUtils.createVideoThumbnail(_imagePaths.get(position), MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                playButton.setVisibility(View.GONE);
                Log.d(TAG, "_imagePaths.get(position)  : " + _imagePaths.get(position));
                // compressImage receives 200 and 200 as its size arguments.
                bitmap = Util.compressImage(_imagePaths.get(position), 200, 200);
            }
        } else {
            playButton.setVisibility(View.GONE);
            bitmap = Util.compressImage(_imagePaths.get(position), 200, 200);
        }

        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        }

        imgDisplay.setImageBitmap(bitmap);

        //setOnClickListener on send button and finish activity and set the result in intent
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured per page, so Send returns the file of the page it sits on.
                // The file goes back as a file Uri in the intent data, with result code 1 for the
                // caller's onActivityResult.
                Intent intent = new Intent();
                File f = new File(_imagePaths.get(position));
                intent.setData((Uri.fromFile(f)));
                _activity.setResult(1, intent);
                _activity.finish();
            }
        });


        //setOnClickListener on cancel button and finish activity
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                _activity.finish();
            }
        });

        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    /**
     * Removes the page view that instantiateItem returned and added to the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
