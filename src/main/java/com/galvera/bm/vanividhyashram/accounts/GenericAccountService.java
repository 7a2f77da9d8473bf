/*
 * Links the system's account framework to an authenticator for an account that carries no
 * credentials. onCreate builds the Authenticator once and onBind hands its binder to the
 * framework, so a bind depends on onCreate having run first, which the Service lifecycle ensures.
 * GetAccount keeps the account name fixed and varies only the type.
 */
package com.galvera.bm.vanividhyashram.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.galvera.bm.vanividhyashram.utils.StaticValues;

/**
 * The authenticator of the sync account. The account holds no credentials: it only lets the sync
 * adapter run, so the authenticator adds and confirms nothing and refuses the rest.
 */
public class GenericAccountService extends Service {

    /**
     * Built in onCreate and reused for every bind.
     */
    private Authenticator mAuthenticator;

    /**
     * The sync account (StaticValues.AccountName) of accountType.
     */
    public static Account GetAccount(String accountType) {
        // Calls with the same type give equal accounts, because Account compares name and type.
        return new Account(StaticValues.AccountName, accountType);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The framework reaches the Authenticator's methods below only through this binder.
        return mAuthenticator.getIBinder();
    }

    public class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
