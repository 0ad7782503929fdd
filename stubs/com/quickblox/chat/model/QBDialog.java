/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QBDialog implements Serializable {

    private String dialogId;
    private String name;
    private QBDialogType type;
    private ArrayList<Integer> occupantsIds = new ArrayList<>();
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer unreadMessageCount;

    public QBDialog() {
    }

    /** A dialog as the chat server writes it. */
    public QBDialog(JSONObject json) {
        dialogId = json.optString("_id");
        name = json.optString("name");
        type = QBDialogType.PRIVATE;
        JSONArray occupants = json.optJSONArray("occupants_ids");
        for (int i = 0; occupants != null && i < occupants.length(); i++) {
            occupantsIds.add(occupants.optInt(i));
        }
        lastMessage = json.optString("last_message");
        lastMessageDateSent = json.optLong("last_message_date_sent");
        unreadMessageCount = json.optInt("unread_messages_count");
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public List<Integer> getOccupants() {
        return occupantsIds;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        this.occupantsIds = new ArrayList<>(occupantsIds);
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /** Seconds since 1970. */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
