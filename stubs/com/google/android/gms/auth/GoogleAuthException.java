// Stand-in for play-services-auth's com.google.android.gms.auth.GoogleAuthException (an AAR on Google's repository,
// not on Maven Central), as far as google-api-client-android's GoogleAccountCredential uses it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
    public GoogleAuthException(String message)
    {
        super(message);
    }
}
