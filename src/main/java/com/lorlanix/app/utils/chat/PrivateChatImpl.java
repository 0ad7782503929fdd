/*
 * Binds one opponent's QuickBlox private chat to a QBChatMessageListener. The constructor fetches
 * or creates that chat and registers this object on it. sendMessage passes each message straight
 * to the chat, and processMessage forwards each incoming one to the listener. release removes the
 * registration and closes the chat. Send errors reported through processError are only logged and
 * never reach the listener.
 */
package com.lorlanix.app.utils.chat;

import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * The one-to-one conversation with an opponent: sends through its QBPrivateChat and hands each
 * incoming message to the QBChatMessageListener, off the main thread.
 */
public class PrivateChatImpl implements Chat, QBMessageListener<QBPrivateChat> {

    private static final String TAG = PrivateChatImpl.class.getSimpleName();
    private final QBChatMessageListener chatMessageListener;
    private QBPrivateChat privateChat;

    public PrivateChatImpl(QBChatMessageListener chatMessageListener, Integer opponentId) {
        this.chatMessageListener = chatMessageListener;
        QBPrivateChatManager privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        // An existing chat for this opponent is reused, so two instances for the same opponent
        // share one QBPrivateChat, each adding its own listener.
        privateChat = privateChatManager.getChat(opponentId);
        if (privateChat == null) {
            // createChat registers this object as the listener, so addMessageListener is needed
            // only on the reuse path.
            privateChat = privateChatManager.createChat(opponentId, this);
        } else {
            privateChat.addMessageListener(this);
        }
    }

    @Override
    public void sendMessage(QBChatMessage chatMessage) throws XMPPException, SmackException.NotConnectedException {
        // Throws when the XMPP connection is down; nothing here queues or retries the message.
        privateChat.sendMessage(chatMessage);
    }

    /**
     * Stops listening and closes the chat, so that the opponent's next message counts as new.
     */
    @Override
    public void release() throws XMPPException {
        privateChat.removeMessageListener(this);
        privateChat.close();
    }

    @Override
    public void processMessage(QBPrivateChat chat, QBChatMessage message) {
        chatMessageListener.onQBChatMessageReceived(chat, message);
    }

    @Override
    public void processError(QBPrivateChat chat, QBChatException error, QBChatMessage originMessage) {
        // Only logged: callers learn of a failed send only through exceptions that sendMessage
        // throws directly.
        Log.w(TAG, "Message not sent: " + error.getMessage());
    }
}
