/*
 * Holds the app's own permission name strings as constants, nested like the platform's
 * Manifest.permission.
 */
package com.lorlanix.app;

/**
 * Custom permissions declared by the application.
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.lorlanix.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.lorlanix.app.permission.MAPS_RECEIVE";
    }
}
