/*
 * Stand-in for io.nlopez.smartlocation (Smart Location Library), which no registry serves: hands
 * on the location fixes of Android's own LocationManager, with only the members the app calls.
 */
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        return new LocationControl(context, provider);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The argument is ignored in this stub and nothing is ever logged, unlike the Smart
         * Location Library, where logging(true) turns on its logging.
         */
        public Builder logging(boolean logging) {
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context);
        }
    }

    public static class LocationControl {

        private final Context context;
        private final LocationGooglePlayServicesProvider provider;

        LocationControl(Context context, LocationGooglePlayServicesProvider provider) {
            this.context = context;
            this.provider = provider;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(context, listener);
        }
    }
}
