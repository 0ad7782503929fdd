/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

    public QBChatException(String message) {
        super(message);
    }
}
