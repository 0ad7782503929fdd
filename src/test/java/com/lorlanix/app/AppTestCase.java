package com.lorlanix.app;

import com.lorlanix.app.utils.chat.ChatHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the stub server runs before any class reads the server setting; after
 * each test, the activity it launched is destroyed (its EventBus subscribers with it) and the
 * chat is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<? extends BaseActivity> controller;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        ChatHelper.getInstance().logout();
    }
}
