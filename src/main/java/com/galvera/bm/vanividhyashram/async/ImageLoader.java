/*
 * Loads a bitmap for a file path off the main thread and hands it, with a caller-given tag, to
 * TabActivity.setImageOrThumbnail. The single shared ImageLoader stores the calling Activity in a
 * static field, and each task reads that field in doInBackground. A later loadImage call therefore
 * changes the Activity used by tasks still running.
 */
package com.galvera.bm.vanividhyashram.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.util.Arrays;

import org.jivesoftware.smack.util.StringUtils;

public class ImageLoader
{

	private static ImageLoader instance;
	private static Activity activity;
	
	private ImageLoader()
	{
		
	}
	
	public static ImageLoader getInstance()
	{
		if(instance == null)
			instance = new ImageLoader();
			
		return instance;
	}
	
	public void loadImage(String path, String viewTag, String mimeType, Activity act) {
		activity = act;
		new SetImageForImageViewAsync(mimeType, viewTag).execute(path);
	}
	
	public static class SetImageForImageViewAsync extends AsyncTask <String, Void, Bitmap> {
		
		Bitmap bitmap;
		String filePath,mimeType,msgId;
		
		public SetImageForImageViewAsync(String mimeType,String msgId) {
			this.mimeType = mimeType;
			this.msgId = msgId;
		}
		
		@Override
		protected void onPostExecute(Bitmap resultBitmap) {
			if (isCancelled()) {
				resultBitmap = null;
			}
			TabActivity.setImageOrThumbnail(msgId, resultBitmap);
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			filePath = params[0];
			try{
				String extension = Util.getMimeType(filePath);
				if(StringUtils.isNullOrEmpty(extension)) {// fall back to the file extension to determine the file type
					extension = Util.getFileExtension(filePath);
				}
				
				// Image types, entries of StaticValues.MIMETYPES and files under the app cache
				// path are decoded by Util.compressImage; any other path gets a mini video
				// thumbnail.
				if (extension.startsWith("image")) {
					bitmap = Util.compressImage(filePath, 100, false,activity);
				} else if (Arrays.asList(StaticValues.MIMETYPES).contains(extension)) {
					bitmap = Util.compressImage(filePath, 100, false,activity);
				} else {
					if(filePath.startsWith("/data/data/com.galvera.vanividhyashram/cache/"))
					{	
						bitmap = Util.compressImage(filePath, 100, false,activity);
					}
					else
					{
						bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
					}
				}
			}
			catch(Exception e){
				Log.e("IMAGE LOADER :",e.toString());
			}
			
			return bitmap;
		}		
		
	}

}
