/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;

public abstract class QBChat {

    public abstract void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException;
}
