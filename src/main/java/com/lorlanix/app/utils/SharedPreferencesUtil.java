/*
 * Stores one chat user's id, email, password and full name in a private preference file named
 * qb_user and rebuilds a QBUser from them. preferences stays null until init runs, so every other
 * method depends on init having run first.
 */
package com.lorlanix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quickblox.users.model.QBUser;

/**
 * Keeps the signed-in chat user between launches. init must run first, with the application
 * context.
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "qb_user";
    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FULL_NAME = "full_name";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveQbUser(QBUser user) {
        // A null id is stored as 0, and commit writes synchronously before returning.
        preferences.edit()
                .putInt(KEY_ID, user.getId() == null ? 0 : user.getId())
                .putString(KEY_EMAIL, user.getEmail())
                .putString(KEY_PASSWORD, user.getPassword())
                .putString(KEY_FULL_NAME, user.getFullName())
                .commit();
    }

    /**
     * Returns null when no user was saved.
     */
    public static QBUser getQbUser() {
        // The email key marks a saved user; Android drops a key put with a null string, so a user
        // saved without an email reads back as null.
        if (!preferences.contains(KEY_EMAIL)) {
            return null;
        }
        QBUser user = new QBUser();
        user.setId(preferences.getInt(KEY_ID, 0));
        user.setEmail(preferences.getString(KEY_EMAIL, ""));
        user.setPassword(preferences.getString(KEY_PASSWORD, ""));
        user.setFullName(preferences.getString(KEY_FULL_NAME, ""));
        return user;
    }

    public static void removeQbUser() {
        // Clears every key in this file, not only the four written above.
        preferences.edit().clear().commit();
    }
}
