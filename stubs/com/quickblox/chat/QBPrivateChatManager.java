/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBPrivateChatManager {

    private final List<QBPrivateChatManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, QBPrivateChat> chats = new ConcurrentHashMap<>();

    public void addPrivateChatManagerListener(QBPrivateChatManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePrivateChatManagerListener(QBPrivateChatManagerListener listener) {
        listeners.remove(listener);
    }

    /** The open chat with this participant, or null. */
    public QBPrivateChat getChat(int participantId) {
        return chats.get(participantId);
    }

    public QBPrivateChat createChat(int participantId, QBMessageListener<QBPrivateChat> listener) {
        QBPrivateChat chat = new QBPrivateChat(this, participantId);
        if (listener != null) {
            chat.addMessageListener(listener);
        }
        chats.put(participantId, chat);
        for (QBPrivateChatManagerListener managerListener : listeners) {
            managerListener.chatCreated(chat, true);
        }
        return chat;
    }

    /** Finds or makes the private dialog with the opponent. */
    public void createDialog(final int opponentId, QBEntityCallback<QBDialog> callback) {
        final Integer userId = QBChatService.getInstance().getUserId();
        QBServer.async(new QBServer.Request<QBDialog>() {
            @Override
            public QBDialog run(Bundle params) throws Exception {
                return new QBDialog(QBServer.call("chat/dialog", "user_id", userId, "occupant_id", opponentId));
            }
        }, callback);
    }

    /** Hands an incoming message to its sender's chat, making that chat on the first one. */
    void deliver(QBChatMessage message) {
        QBPrivateChat chat = chats.get(message.getSenderId());
        if (chat == null) {
            chat = new QBPrivateChat(this, message.getSenderId());
            chats.put(message.getSenderId(), chat);
            for (QBPrivateChatManagerListener listener : listeners) {
                listener.chatCreated(chat, false);
            }
        }
        chat.deliver(message);
    }

    void remove(QBPrivateChat chat) {
        chats.remove(chat.getParticipant(), chat);
    }

    void clear() {
        chats.clear();
    }
}
