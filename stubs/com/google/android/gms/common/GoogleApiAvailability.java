// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability
// (play-services-base): the stand-ins in stubs/ are the Play services here, so the check reports success.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
