// Stand-in for play-services-auth's com.google.android.gms.auth.UserRecoverableAuthException: the user must act
// (consent screen) before a token is given; getIntent() opens that screen.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent)
    {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent()
    {
        return intent == null ? null : new Intent(intent);
    }
}
