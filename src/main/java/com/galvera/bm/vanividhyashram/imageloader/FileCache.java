package com.galvera.bm.vanividhyashram.imageloader;

import android.content.Context;

import java.io.File;

/**
 * The folder where downloads are written before they move to their place (Util.downloadFile), so
 * that a broken download never lies where the message rows look for the file.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getExternalCacheDir();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    /**
     * Deletes what broken downloads left.
     */
    public void clear() {
        for (File file : cacheDir.listFiles()) {
            file.delete();
        }
    }
}
