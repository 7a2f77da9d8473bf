package com.galvera.bm.vanividhyashram.accounts;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import com.galvera.bm.vanividhyashram.utils.StaticValues;

public class SyncUtils {

	public static void CreateSyncAccount(Context context) {

	    StaticValues.mAccount = GenericAccountService.GetAccount("com.galvera.bm.vanividhyashram.accounts");

	    // Get an instance of the Android account manager
	    AccountManager lAccountManager =
	            (AccountManager) context.getSystemService(
	                    Context.ACCOUNT_SERVICE);

	    System.out.println("SYNC :" + StaticValues.mAccount);
	    /*
	     * Add the account and account type, no password or user data.
	     * Only a newly added account is marked as syncable.
	     */
	    if (lAccountManager.addAccountExplicitly(StaticValues.mAccount, null, null)) {
	    	ContentResolver.setIsSyncable(StaticValues.mAccount, "com.galvera.bm.vanividhyashram", 1);
	    }
	}
}
