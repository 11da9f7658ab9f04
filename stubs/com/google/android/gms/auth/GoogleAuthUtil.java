// Stand-in for play-services-auth's com.google.android.gms.auth.GoogleAuthUtil, the two calls
// google-api-client-android's GoogleAccountCredential makes. Tokens come from the device's AccountManager
// (token type "oauth2:<scope>") for the named Google account; when the user must still consent, the
// AccountManager's consent intent is raised as UserRecoverableAuthException, as Play services does.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil
{
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil()
    {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException
    {
        AccountManager manager = AccountManager.get(context.getApplicationContext());
        Account account = null;
        for (Account a : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE))
        {
            if (a.name.equals(accountName))
                account = a;
        }
        if (account == null)
        {
            throw new GoogleAuthException("BadUsername");
        }
        try
        {
            Bundle result = manager.getAuthToken(account, scope, null, false, null, null).getResult();
            String token = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (token != null)
            {
                return token;
            }
            Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        catch (OperationCanceledException | AuthenticatorException e)
        {
            throw new GoogleAuthException(e.getMessage());
        }
    }

    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException
    {
        // Only the AccountManager's cached token is invalidated; the declared Play services and
        // I/O exceptions are never thrown here, while the real call can raise them.
        AccountManager.get(context.getApplicationContext()).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
