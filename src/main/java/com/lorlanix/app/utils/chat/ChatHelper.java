package com.lorlanix.app.utils.chat;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one way into the chat service. Callbacks come on the main thread.
 */
public class ChatHelper {

    private static ChatHelper instance;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    public void login(QBUser user, QBEntityCallback<Void> callback) {
        QBChatService.getInstance().login(user, callback);
    }

    /**
     * Returns false when the chat service could not be signed out.
     */
    public boolean logout() {
        try {
            QBChatService.getInstance().logout();
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    public void getDialogs(QBRequestGetBuilder requestBuilder, QBEntityCallback<ArrayList<QBDialog>> callback) {
        QBChatService.getChatDialogs(requestBuilder, callback);
    }

    /**
     * Finds or makes the private dialog with the first selected user.
     */
    public void createDialogWithSelectedUsers(List<QBUser> selectedUsers, QBEntityCallback<QBDialog> callback) {
        QBChatService.getInstance().getPrivateChatManager().createDialog(selectedUsers.get(0).getId(), callback);
    }
}
