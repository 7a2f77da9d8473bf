package com.galvera.bm.vanividhyashram.imageloader;

import android.content.Context;
import android.net.Uri;

import com.galvera.bm.vanividhyashram.utils.Util;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;
import org.landerix.Attachment;
import org.landerix.MsgInfo;

/**
 * Downloads the image or video of a message into the app's Images or Videos folder, records it in
 * attachment_tb and shows it in the message's row (Util.downloadFile).
 */
public class ImageLoader {

    private Context context;
    private MemoryCache memoryCache = new MemoryCache();

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * fromList: asked by a row of the list, which asks again each time it is bound; a url already
     * started in this run is then not fetched again. filePath is where the file goes; null or ""
     * gives msgid + the url's extension in the Images or Videos folder. An empty mimeType is taken
     * from the file name.
     */
    public void imageDownloader(final String url, MsgInfo msgInfo, boolean fromList, String mimeType, String filePath) {
        if (!memoryCache.add(url) && fromList) {
            return;
        }
        String dir = Util.createDirIfNotExists(msgInfo.getType().equalsIgnoreCase("VID") ? "/Videos" : "/Images");
        final File file = StringUtils.isNullOrEmpty(filePath)
                ? new File(dir, msgInfo.getMsgid() + Util.getFileExtension(Uri.parse(url).getPath()))
                : new File(filePath);
        final Attachment attachment = new Attachment(msgInfo.getMsgid(), msgInfo.getSender(), null, file.getAbsolutePath(), file.getName(),
                StringUtils.isNullOrEmpty(mimeType) ? Util.getMimeType(file.getPath()) : mimeType, null, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.downloadFile(url, file, context, attachment);
            }
        }).start();
    }
}
