/*
 * Stand-in for io.nlopez.smartlocation (Smart Location Library), which no registry serves: hands
 * on the location fixes of Android's own LocationManager, with only the members the app calls.
 */
package io.nlopez.smartlocation.location.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/** Listens to every enabled provider of Android's LocationManager. */
public class LocationGooglePlayServicesProvider {

    private static final long MIN_TIME_MS = 5000;
    private boolean checkLocationSettings;
    private LocationManager manager;
    private LocationListener locationListener;

    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    @SuppressLint("MissingPermission")
    public void start(Context context, final OnLocationUpdatedListener listener) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(checkLocationSettings)) {
            manager.requestLocationUpdates(provider, MIN_TIME_MS, 0, locationListener, Looper.getMainLooper());
        }
    }

    /** Removes the listener that start added. */
    public void stop() {
        if (manager != null) {
            manager.removeUpdates(locationListener);
        }
    }
}
