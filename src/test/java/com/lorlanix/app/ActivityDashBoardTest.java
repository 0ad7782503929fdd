package com.lorlanix.app;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDashBoardTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void withNothingStoredTheSignInScreenOpensAndTheDashboardCloses() {
        ActivityController<ActivityDashBoard> controller = Robolectric.buildActivity(ActivityDashBoard.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
