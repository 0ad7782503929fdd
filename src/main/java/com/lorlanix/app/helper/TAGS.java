package com.lorlanix.app.helper;

import android.location.Location;

/**
 * App-wide names and values shared between screens.
 */
public class TAGS {

    /**
     * The one server setting: every server call, image address and the chat client use it. It
     * defaults to the app's server; the system property lorlanix.server points it elsewhere.
     */
    public static final String SERVER_URL = System.getProperty("lorlanix.server", "http://203.0.113.10/");

    public static final String TAG_SHARED_PREFERENCE = "lorlanix_preferences";

    public static String DEVICE_ID = "";
    public static String CURRENT_LATITUDE = "";
    public static String CURRENT_LONGITUDE = "";
    /**
     * The last location sent to the server, null until the first upload.
     */
    public static Location TAG_LAST_LOCATION;
}
