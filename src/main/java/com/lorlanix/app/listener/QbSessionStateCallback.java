package com.lorlanix.app.listener;

/**
 * EventBus event: a chat sign-in ended, with success or not.
 */
public class QbSessionStateCallback {

    private final boolean success;

    public QbSessionStateCallback(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
