/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBServer;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;

public class QBUsers {

    public static void getUser(final int id, QBEntityCallback<QBUser> callback) {
        QBServer.async(new QBServer.Request<QBUser>() {
            @Override
            public QBUser run(Bundle params) throws Exception {
                JSONObject json = QBServer.call("chat/user", "id", id);
                QBUser user = new QBUser();
                user.setId(json.getInt("id"));
                user.setEmail(json.getString("email"));
                user.setFullName(json.getString("full_name"));
                return user;
            }
        }, callback);
    }
}
