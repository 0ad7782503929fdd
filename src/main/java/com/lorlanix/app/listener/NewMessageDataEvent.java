package com.lorlanix.app.listener;

import android.os.Bundle;

/**
 * EventBus event: a chat message arrived in dialogId, which now has total unread messages.
 */
public class NewMessageDataEvent {

    private final int total;
    private final Bundle params;
    private final String dialogId;

    public NewMessageDataEvent(int total, Bundle params, String dialogId) {
        this.total = total;
        this.params = params;
        this.dialogId = dialogId;
    }
}
