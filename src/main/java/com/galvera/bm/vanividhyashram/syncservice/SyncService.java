package com.galvera.bm.vanividhyashram.syncservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that holds the sync adapter.
 * <p/>
 * <p>For performance, only instantiate one SyncAdapter.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    String TAG = "SyncService";
    private static SyncAdapter sSyncAdapter = null;

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {


        /*
         * Create the sync adapter as a singleton.
         */
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                Log.d(TAG, "Initializing sync adapter from Sync Service");
                sSyncAdapter = SyncAdapter.getInstance();
            }
        }
    }

    /**
     * Binding is not supported; always returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
}
