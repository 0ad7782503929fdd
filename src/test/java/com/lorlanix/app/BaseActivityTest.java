/*
 * Tests of behaviour shared by the app's activities, run on the dashboard against the stub server.
 * A chat message that arrives while the dashboard shows raises a notification and sets the chat
 * flag. A refused chat sign-in shows a retry snackbar, and a later screen change signs in again.
 */
package com.lorlanix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorlanix.app.fragment.FragmentTermsConditions;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;
import com.quickblox.chat.QBChatService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTestCase {

    @Test
    public void aMessageWhileTheDashboardShowsRaisesANotificationWithTheSendersNameAndSetsTheChatFlag() throws Exception {
        User fay = TestSupport.store(TestSupport.signUp("Fay"));
        User gus = TestSupport.signUp("Gus").getData();
        // Built directly rather than through launchDashboard, with the same wait for the chat
        // sign-in.
        controller = Robolectric.buildActivity(ActivityDashBoard.class).setup();
        TestSupport.idleUntil(() -> !controller.get().ismChatError());

        TestSupport.sendChat(gus, fay, "dinner tonight?");
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both must hold: exactly one notification is posted, and the helper's chat-notification
        // flag is set.
        TestSupport.idleUntil(() -> shadowOf(manager).size() == 1 && new CommonHelper().getShowNotificationChat(controller.get()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Gus", shadowOf(notification).getContentTitle().toString());
        assertEquals("dinner tonight?", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void aRefusedChatSignInShowsTheRetrySnackbarAndTheNextScreenChangeSignsIn() {
        GetUserProfileData profile = TestSupport.signUp("Hal");
        String password = profile.getData().getPassword();
        // The stored copy gets a wrong password so that the chat sign-in is refused; the real
        // password is kept to restore later.
        profile.getData().setPassword("not the password");
        TestSupport.store(profile);
        controller = Robolectric.buildActivity(ActivityDashBoard.class).setup();
        TestSupport.idleUntil(() -> controller.get().getmSnackbar() != null);
        assertTrue(controller.get().getmSnackbar().isShownOrQueued());
        assertTrue(controller.get().ismChatError());
        // The refused sign-in leaves the chat service logged out.
        assertFalse(QBChatService.getInstance().isLoggedIn());

        profile.getData().setPassword(password);
        TestSupport.store(profile);
        // Opening the terms screen is the screen change that retries the sign-in with the restored
        // password.
        controller.get().findViewById(R.id.fragment_dashboard_fab_terms_conditions).performClick();
        TestSupport.idleUntil(() -> !controller.get().ismChatError());
        assertTrue(QBChatService.getInstance().isLoggedIn());
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentTermsConditions);
        // No progress dialog is left showing after the retry.
        assertFalse(controller.get().mProgressDialog.isShowing());
    }
}
