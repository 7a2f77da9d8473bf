/*
 * Turns a local database change into a sync. It makes sure the sync account exists and cancels any
 * pending or active sync. For msginfo_tb, task_tb, payment_tb and event_tb it then pushes local
 * rows through the shared SyncAdapter before requesting an expedited manual sync. The table comes
 * from StaticValues.tableName, which DBHandler sets before each insert, update or delete.
 */
package com.galvera.bm.vanividhyashram.controller;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galvera.bm.vanividhyashram.accounts.SyncUtils;
import com.galvera.bm.vanividhyashram.syncservice.SyncAdapter;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

public class ContentObserverEx extends ContentObserver {	
	
	String TAG = "ContentObserverEx";
	private Context context;
	
	
	//Constructor
	public ContentObserverEx(Handler handler,Context context) {
		super(handler);
		Log.d(TAG, "Inside ContentObserverEx");
		this.context = context;
	}

	@Override
	public boolean deliverSelfNotifications() {
		Log.d(TAG, "inside deliverSelfNotification");
		// StaticValues.mAccount must be set for the calls below, so the account is created when it
		// is null or missing from the device.
		if( StaticValues.mAccount == null || !Util.isAccountExist(context)) {
			SyncUtils.CreateSyncAccount(context);
		}
		if (ContentResolver.isSyncPending(
				StaticValues.mAccount, "com.galvera.bm.vanividhyashram") || ContentResolver.isSyncActive(StaticValues.mAccount, "com.galvera.bm.vanividhyashram") ) {
			Log.d(TAG, "ContentResolverSyncPending, canceling");
			ContentResolver.cancelSync(StaticValues.mAccount, "com.galvera.bm.vanividhyashram");
		}   
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		// tableName and FRMSYNC false travel as custom extras next to the manual and expedited
		// flags.
		extras.putString("tableName", StaticValues.tableName);
		extras.putBoolean("FRMSYNC", false);
		
		Log.d(TAG, " in StaticValue :"+ StaticValues.mAccount + " : " + "com.galvera.bm.vanividhyashram");
		if ( StaticValues.tableName.equals("msginfo_tb") || StaticValues.tableName.equals("task_tb") || StaticValues.tableName.equals("payment_tb") || StaticValues.tableName.equals("event_tb")) {
			Log.d(TAG, "Inside table : " + StaticValues.tableName);
			Log.d(TAG, "Initializing sync adapter from content observer");
			Log.d(TAG, "syncadapter null or not : "+ SyncAdapter.mcontext);
			// A null mcontext means no SyncAdapter has been initialised, so one is built here with
			// this context before the shared instance is made.
			if(SyncAdapter.mcontext == null) {//Checks for sync adapter is initialized or not
				new SyncAdapter(context, true);
			}
			// The local-to-server push runs synchronously on the calling thread, before
			// requestSync schedules the framework sync.
			SyncAdapter syncAdapter = SyncAdapter.getInstance();
			syncAdapter.handleSyncRequestFromLocalDBToServer( StaticValues.tableName );
			ContentResolver.requestSync(StaticValues.mAccount, "com.galvera.bm.vanividhyashram", extras);
		} else 
			Log.d(TAG, "Inside else : ContentObserverEx");
		// The superclass return value is kept; the sync work is a side effect of this call.
		return super.deliverSelfNotifications();
	} 

	@SuppressLint("NewApi")
	@Override
	public void onChange(boolean selfChange, Uri uri) {	 		
		// Both onChange overrides only defer to ContentObserver, so change callbacks add nothing
		// here.
		super.onChange(selfChange, uri);		
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	}
	 
}
