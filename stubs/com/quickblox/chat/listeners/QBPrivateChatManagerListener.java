/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBPrivateChat;

public interface QBPrivateChatManagerListener {

    /** createdLocally is false when the other side's first message made the chat. */
    void chatCreated(QBPrivateChat privateChat, boolean createdLocally);
}
