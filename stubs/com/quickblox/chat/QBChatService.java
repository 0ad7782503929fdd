/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat session. While signed in, a background thread fetches the messages sent to the user
 * and hands them to the private chat manager; connection listeners hear when the server stops
 * answering and when it answers again.
 */
public class QBChatService {

    private static final long FETCH_INTERVAL_MS = 250;
    private static final QBChatService instance = new QBChatService();
    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile Integer userId;
    private volatile Thread fetcher;

    public static QBChatService getInstance() {
        return instance;
    }

    public void login(final QBUser user, QBEntityCallback<Void> callback) {
        QBServer.async(new QBServer.Request<Void>() {
            @Override
            public Void run(Bundle params) throws Exception {
                JSONObject json = QBServer.call("chat/login", "email", user.getEmail(), "password", user.getPassword());
                user.setId(json.getInt("id"));
                startFetching(json.getInt("id"), json.getLong("last_message_id"));
                return null;
            }
        }, callback);
    }

    /** Throws when the server could not be told. */
    public void logout() throws SmackException.NotConnectedException {
        Integer signedIn = userId;
        stopFetching();
        if (signedIn != null) {
            try {
                QBServer.call("chat/logout", "user_id", signedIn);
            } catch (IOException | QBResponseException e) {
                throw new SmackException.NotConnectedException();
            }
        }
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    Integer getUserId() {
        return userId;
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The signed-in user's dialogs, newest first. */
    public static void getChatDialogs(final QBRequestGetBuilder builder, QBEntityCallback<ArrayList<QBDialog>> callback) {
        final Integer userId = instance.userId;
        QBServer.async(new QBServer.Request<ArrayList<QBDialog>>() {
            @Override
            public ArrayList<QBDialog> run(Bundle params) throws Exception {
                JSONArray items = QBServer.call("chat/dialogs", "user_id", userId, "skip", builder.getSkip(),
                        "limit", builder.getLimit()).getJSONArray("items");
                ArrayList<QBDialog> dialogs = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    dialogs.add(new QBDialog(items.getJSONObject(i)));
                }
                return dialogs;
            }
        }, callback);
    }

    /** A page of the dialog's messages, newest first; reading them marks them read. */
    public static void getDialogMessages(final QBDialog dialog, final QBRequestGetBuilder builder,
                                         QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        final Integer userId = instance.userId;
        QBServer.async(new QBServer.Request<ArrayList<QBChatMessage>>() {
            @Override
            public ArrayList<QBChatMessage> run(Bundle params) throws Exception {
                JSONArray items = QBServer.call("chat/messages", "user_id", userId, "dialog_id", dialog.getDialogId(),
                        "skip", builder.getSkip(), "limit", builder.getLimit()).getJSONArray("items");
                ArrayList<QBChatMessage> messages = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    messages.add(new QBChatMessage(items.getJSONObject(i)));
                }
                return messages;
            }
        }, callback);
    }

    /**
     * The unread messages over the given dialogs, all of them when none are given; params holds
     * each dialog's own count under its id.
     */
    public static void getTotalUnreadMessagesCount(final Set<String> dialogIds, QBEntityCallback<Integer> callback) {
        final Integer userId = instance.userId;
        QBServer.async(new QBServer.Request<Integer>() {
            @Override
            public Integer run(Bundle params) throws Exception {
                StringBuilder ids = new StringBuilder();
                for (String id : dialogIds) {
                    ids.append(id).append(',');
                }
                JSONObject json = QBServer.call("chat/unread", "user_id", userId, "dialog_ids", ids);
                JSONObject counts = json.getJSONObject("dialogs");
                for (Iterator<String> keys = counts.keys(); keys.hasNext(); ) {
                    String id = keys.next();
                    params.putInt(id, counts.getInt(id));
                }
                return json.getInt("total");
            }
        }, callback);
    }

    private synchronized void startFetching(final int id, final long lastMessageId) {
        stopFetching();
        userId = id;
        // Unlike the QuickBlox SDK, which receives messages over an XMPP connection kept through
        // Smack, this stub asks the server's chat/poll every 250 ms for messages after the highest
        // id seen. The loop ends once stopFetching clears fetcher or a new login replaces it.
        // ConnectionListener calls come only from failed polls and from the first poll that works
        // after them.
        fetcher = new Thread(new Runnable() {
            @Override
            public void run() {
                long after = lastMessageId;
                boolean lost = false;
                while (fetcher == Thread.currentThread()) {
                    try {
                        JSONArray items = QBServer.call("chat/poll", "user_id", id, "after", after).getJSONArray("items");
                        if (lost) {
                            lost = false;
                            for (ConnectionListener listener : connectionListeners) {
                                listener.reconnectionSuccessful();
                            }
                        }
                        for (int i = 0; i < items.length() && fetcher == Thread.currentThread(); i++) {
                            QBChatMessage message = new QBChatMessage(items.getJSONObject(i));
                            after = Math.max(after, Long.parseLong(message.getId()));
                            privateChatManager.deliver(message);
                        }
                    } catch (IOException e) {
                        if (!lost) {
                            lost = true;
                            for (ConnectionListener listener : connectionListeners) {
                                listener.connectionClosedOnError(e);
                            }
                        }
                    } catch (Exception e) {
                        // An unreadable answer: try again on the next round.
                    }
                    try {
                        Thread.sleep(FETCH_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "chat-fetcher");
        fetcher.setDaemon(true);
        fetcher.start();
    }

    private synchronized void stopFetching() {
        Thread running = fetcher;
        fetcher = null;
        userId = null;
        privateChatManager.clear();
        if (running != null) {
            running.interrupt();
        }
    }
}
