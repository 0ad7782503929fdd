/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.core;

public class QBSettings {

    private static final QBSettings instance = new QBSettings();
    private volatile String serverUrl = "";

    public static QBSettings getInstance() {
        return instance;
    }

    /** The chat server's address, ending in a slash. */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
