/* Stand-in for Google Play services' availability check: missing unless a run or test sets it. */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static volatile int status = ConnectionResult.SERVICE_MISSING;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
