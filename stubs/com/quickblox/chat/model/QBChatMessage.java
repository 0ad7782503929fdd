/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.chat.model;

import org.json.JSONObject;

public class QBChatMessage {

    private String id;
    private String body;
    private Integer senderId;
    private String dialogId;
    private long dateSent;

    public QBChatMessage() {
    }

    /** A message as the chat server writes it. */
    public QBChatMessage(JSONObject json) {
        id = json.optString("_id");
        body = json.optString("message");
        senderId = json.optInt("sender_id");
        dialogId = json.optString("chat_dialog_id");
        dateSent = json.optLong("date_sent");
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /** Seconds since 1970. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }
}
