package com.lorlanix.app;

import android.app.Application;

import com.quickblox.core.QBSettings;
import com.quickblox.sample.core.utils.ActivityLifecycle;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.utils.SharedPreferencesUtil;

/**
 * Sets up what the screens expect ready: the chat client's server, the activity-lifecycle
 * tracker and the preferences behind SharedPreferencesUtil.
 */
public class LorlanixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QBSettings.getInstance().setServerUrl(TAGS.SERVER_URL);
        ActivityLifecycle.init(this);
        SharedPreferencesUtil.init(this);
    }
}
