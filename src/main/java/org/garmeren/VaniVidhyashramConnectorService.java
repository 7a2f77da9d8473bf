/*
 * Background service that holds the chat connection. onCreate records the instance, reads the
 * participant saved in shared preferences and, if it has a username, creates the Connector, logs
 * in and stores the connectivity manager. Each start command connects when the network is up and
 * disconnects when it is down, releases the wakeful receiver's wake lock and returns START_STICKY.
 * Task removal and destruction both broadcast to that receiver. Static fields let other classes
 * check the instance, the connection and network state.
 */
package org.garmeren;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.Util;

import org.landerix.Participant;

public class VaniVidhyashramConnectorService extends Service {

    private static final String TAG = "Myservice";
    private static VaniVidhyashramConnectorService instance = null;
    /**
     * Assigned only in onCreate, after login succeeds; while it is null, onStartCommand skips
     * connecting and isNetworkConnected returns false.
     */
    public static ConnectivityManager cm;
    public static Connector xmpp;
    /**
     * Starts true; MessageController.insertMessage reads it to choose between its two branches.
     */
    public static boolean isDestroyed = true;
    Participant myParticipant;

    public static boolean isInstanceCreated() { // tests if the instance is alive
        return instance != null;
    }

    public static boolean isNetworkConnected() {
        Log.d(TAG, "Check the phone is on network..");
        boolean networkstatus = false;
        try {
            // If cm is still null this throws, and the catch reports no network.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                networkstatus = true;
            }
            return networkstatus;

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }
    }

    public VaniVidhyashramConnectorService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder that holds this service only weakly.
        LocalBinder<VaniVidhyashramConnectorService> binder = new LocalBinder<VaniVidhyashramConnectorService>(this);

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service onCreate called");
        instance = this;
        // On a background thread, calls startService if the service is not listed as running, so a
        // service that was only bound also becomes a started service.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "onHandleIntent Called");
                if (!Util.isMyServiceRunning(VaniVidhyashramConnectorService.class, getBaseContext())) {
                    Log.d(TAG, "Service not running");

                    Intent startServiceIntent = new Intent(getBaseContext(), VaniVidhyashramConnectorService.class);
                    startService(startServiceIntent);
                } else {
                    Log.d(TAG, "Service running and setting alarm to check after 1 minute");
                }
            }
        }).start();
        Log.d(TAG, "participant from shared : " + Util.retrieveFromSharedPrefrence(getApplicationContext(), "PARTICIPANT"));
        // The participant is stored as JSON in shared preferences; without a username nothing
        // connects.
        myParticipant = Converter.convertJsonToParticipant(Util.retrieveFromSharedPrefrence(getApplicationContext(), "PARTICIPANT"));
        try {
            if (myParticipant != null && myParticipant.getUsername() != null) {

                Log.d(TAG, "DOMAIN : messaging.example");
                Log.d(TAG, "USERNAME : " + myParticipant.getUsername());
                xmpp = Connector.getInstance(this, "messaging.example", myParticipant.getUsername(), myParticipant.getPassword());
                xmpp.login();
                // Set after login, so if getInstance or login throws, cm stays null and later
                // start commands leave the connection alone.
                cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Openfire connection exp : " + e.toString());
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        Log.i(TAG, "Network Status : " + isNetworkConnected());
        // A non-null cm means xmpp was also assigned in onCreate, so connect and disconnect are
        // never called on a null field here.
        if (cm != null) {
            if (isNetworkConnected()) {

                Log.d(TAG, "isNetwork connect if loop");
                xmpp.connect("ON Start Command");
                try {
                    Log.d(TAG, "isNetwork connect try block");
                    syncMessageToServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "isNetwork connect ELSE LOOP");
                try {
                    Log.d(TAG, "isNetwork connect Else try block");
                    xmpp.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "Phone is not in network ");
            }
        }
        // Releases the wake lock that the wakeful receiver took to start this command; a sticky
        // restart has no intent.
        if (intent != null) {
            VaniVidhyashramWakefulServiceReceiver.completeWakefulIntent(intent);
        }
        return Service.START_STICKY;
    }

    public void syncMessageToServer() {
        System.out.println("SyncMessageTo Server in -- AsapConnector Serivece -- ");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "Service task removed");
        // Restarting the service when it is destroyed
        getApplicationContext().sendBroadcast(new Intent(getApplicationContext(), VaniVidhyashramWakefulServiceReceiver.class));
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service Destroyed");
        // Cleared, so isInstanceCreated reports false after destruction.
        instance = null;
        // Restarting the service when it is destroyed
        getApplicationContext().sendBroadcast(new Intent(getApplicationContext(), VaniVidhyashramWakefulServiceReceiver.class));
    }

    /**
     * Returns the outer service directly; onBind hands out a LocalBinder instead.
     */
    public class MyBinder extends Binder {
        VaniVidhyashramConnectorService getService() {
            return VaniVidhyashramConnectorService.this;
        }
    }
}
