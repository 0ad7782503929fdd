/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBServer;

import org.jivesoftware.smack.SmackException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A one-to-one chat with the participant. */
public class QBPrivateChat extends QBChat {

    private final int participant;
    private final QBPrivateChatManager manager;
    private final List<QBMessageListener<QBPrivateChat>> listeners = new CopyOnWriteArrayList<>();

    QBPrivateChat(QBPrivateChatManager manager, int participant) {
        this.manager = manager;
        this.participant = participant;
    }

    public int getParticipant() {
        return participant;
    }

    public void addMessageListener(QBMessageListener<QBPrivateChat> listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(QBMessageListener<QBPrivateChat> listener) {
        listeners.remove(listener);
    }

    /**
     * Queues the message for the participant in the message's dialog; a failed send reaches the
     * listeners' processError.
     */
    @Override
    public void sendMessage(final QBChatMessage message) throws SmackException.NotConnectedException {
        final Integer userId = QBChatService.getInstance().getUserId();
        if (userId == null) {
            throw new SmackException.NotConnectedException();
        }
        message.setSenderId(userId);
        QBServer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject sent = QBServer.call("chat/send", "user_id", userId,
                            "dialog_id", message.getDialogId(), "body", message.getBody());
                    message.setDateSent(sent.optLong("date_sent"));
                } catch (Exception e) {
                    for (QBMessageListener<QBPrivateChat> listener : listeners) {
                        listener.processError(QBPrivateChat.this, new QBChatException(String.valueOf(e.getMessage())), message);
                    }
                }
            }
        });
    }

    /** Forgets this chat; the participant's next message makes a new one. */
    public void close() {
        listeners.clear();
        manager.remove(this);
    }

    void deliver(QBChatMessage message) {
        for (QBMessageListener<QBPrivateChat> listener : listeners) {
            listener.processMessage(this, message);
        }
    }
}
