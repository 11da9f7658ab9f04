// Stand-in for play-services-auth's com.google.android.gms.auth.GooglePlayServicesAvailabilityException, which
// GoogleAccountCredential catches; nothing in the stand-ins throws it, as they need no Play services.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent)
    {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode()
    {
        return connectionStatusCode;
    }
}
