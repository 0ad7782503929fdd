/*
 * Stand-in for io.nlopez.smartlocation (Smart Location Library), which no registry serves: hands
 * on the location fixes of Android's own LocationManager, with only the members the app calls.
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
