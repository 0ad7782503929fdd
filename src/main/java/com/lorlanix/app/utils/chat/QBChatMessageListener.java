/*
 * Callback that receives a QuickBlox chat message together with the chat it came on.
 */
package com.lorlanix.app.utils.chat;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;

public interface QBChatMessageListener {
    void onQBChatMessageReceived(QBChat qbChat, QBChatMessage chatMessage);
}
