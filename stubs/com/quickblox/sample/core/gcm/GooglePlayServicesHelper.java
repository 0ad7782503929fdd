/*
 * Stand-in for the QuickBlox sample helpers (com.quickblox.sample.core), which no registry serves:
 * written from the app's calls, with only the members that it calls.
 */
package com.quickblox.sample.core.gcm;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Play services availability comes from the real GoogleApiAvailability. GCM registration belongs
 * to a push service that is not rebuilt here: the registration id comes from preferences, and
 * none is stored, so there is nothing to register or unregister.
 */
public class GooglePlayServicesHelper {

    private static final String PREF_GCM_REG_ID = "PREF_KEY_GCM_TOKEN";
    private Context context;

    public boolean checkPlayServicesAvailable(Activity activity) {
        context = activity.getApplicationContext();
        return checkPlayServicesAvailable();
    }

    public boolean checkPlayServicesAvailable() {
        return context != null
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public void registerForGcm(String senderId) {
    }

    public void unregisterFromGcm(String senderId) {
    }

    /** The stored registration id, or "" when there is none. */
    public String getGcmRegIdFromPreferences() {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString(PREF_GCM_REG_ID, "");
    }
}
