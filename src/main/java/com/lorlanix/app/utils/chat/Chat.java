/*
 * Declares how a chat session sends a QuickBlox message and is released; both methods can throw
 * XMPP errors to the caller.
 */
package com.lorlanix.app.utils.chat;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public interface Chat {

    void sendMessage(QBChatMessage chatMessage) throws XMPPException, SmackException.NotConnectedException;

    void release() throws XMPPException;

}
