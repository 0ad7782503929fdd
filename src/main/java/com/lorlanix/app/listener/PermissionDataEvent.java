package com.lorlanix.app.listener;

/**
 * EventBus event: a permission request answered with a grant; status is its request code.
 */
public class PermissionDataEvent {

    private final int status;

    public PermissionDataEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
