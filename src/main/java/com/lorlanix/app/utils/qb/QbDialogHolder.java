/*
 * A process-wide store of chat dialogs keyed by dialog id, reached through a lazily created
 * singleton; callers add batches, read snapshots and clear it.
 */
package com.lorlanix.app.utils.qb;

import com.quickblox.chat.model.QBDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat dialogs kept between screens, one per dialog id, in the order they were added.
 */
public class QbDialogHolder {

    private static QbDialogHolder instance;
    private final Map<String, QBDialog> dialogs = new LinkedHashMap<>();

    public static synchronized QbDialogHolder getInstance() {
        if (instance == null) {
            instance = new QbDialogHolder();
        }
        return instance;
    }

    public List<QBDialog> getDialogList() {
        // Returns a copy, so a caller that changes the list leaves the store unchanged.
        return new ArrayList<>(dialogs.values());
    }

    public void addDialogs(List<QBDialog> dialogList) {
        for (QBDialog dialog : dialogList) {
            // A dialog whose id is already present replaces the old one but keeps its first place,
            // since a LinkedHashMap keeps first-insertion order. A null list throws
            // NullPointerException.
            dialogs.put(dialog.getDialogId(), dialog);
        }
    }

    public void clear() {
        dialogs.clear();
    }
}
