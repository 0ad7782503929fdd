/*
 * Checks, under Robolectric, what a push message does: the notification it raises, the invitation
 * flag it sets and the dashboard screen that the notification opens. setUp signs up Eve and
 * launches the dashboard. push starts MyGcmListenerService with the text as its "message" extra
 * and reads the posted notification. tap hands that notification's saved intent to the running
 * dashboard.
 */
package com.lorlanix.app.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorlanix.app.ActivityDashBoard;
import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.fragment.FragmentChatList;
import com.lorlanix.app.fragment.FragmentNotificationList;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.vo.GetCommonMessage;
import com.lorlanix.app.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyGcmListenerServiceTest extends AppTestCase {

    /**
     * The user signed up in setUp; the invitation test sends its second invitation to this user's
     * id.
     */
    private User eve;

    @Before
    public void setUp() {
        eve = TestSupport.store(TestSupport.signUp("Eve"));
        controller = TestSupport.launchDashboard();
    }

    /** Delivers a push message and returns the notification it raised. */
    private Notification push(String message) {
        // startCommand runs the service's onStartCommand, which passes the intent's extras to
        // onMessageReceived, so the text given here is what the service reads under "message".
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("message", message)).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> true);
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification at index 0 of all those posted; the call fails with an index
        // error if the message raised none.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification: the running dashboard gets its intent. */
    private void tap(Notification notification) {
        // The content intent is a PendingIntent; its shadow keeps the Intent it was built from,
        // which names the activity it opens.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityDashBoard.class.getName(), intent.getComponent().getClassName());
        // Delivered as a new intent to the dashboard that is already running, so the test sees how
        // that same activity changes its screen.
        controller.newIntent(intent);
        TestSupport.idleUntil(() -> true);
    }

    @Test
    public void anInvitationMessageRaisesANotificationSetsTheInvitationFlagAndOpensTheInvitations() {
        assertFalse(new CommonHelper().getShowNotificationInvitation(controller.get()));
        Notification notification = push("{\"notification_type\":\"INVITATION_RECEIVED\",\"title\":\"New invitation\",\"message\":\"Rob invited you\"}");
        assertEquals("New invitation", shadowOf(notification).getContentTitle().toString());
        assertEquals("Rob invited you", shadowOf(notification).getContentText().toString());
        // Only the invitation message sets this; the plain message in the other test leaves it
        // false.
        assertTrue(new CommonHelper().getShowNotificationInvitation(controller.get()));

        tap(notification);
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentNotificationList);
        View list = controller.get().findViewById(R.id.fragment_notification_list_listview);
        // Eve has no invitation on the server yet, so the list stays hidden.
        assertEquals(View.GONE, list.getVisibility());

        // The next invitation's message refreshes the list on screen.
        new PostParseGet(null).sendInvititation(new GetCommonMessage(), TestSupport.signUp("Fin").getData(), eve.getUser_id(), "2", "0");
        tap(push("{\"notification_type\":\"INVITATION_RECEIVED\",\"title\":\"New invitation\",\"message\":\"Fin invited you\"}"));
        // Waits on the same view found before this tap, so the fragment already on screen must
        // update its own list for the test to pass.
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPlainTitleAndTextMessageRaisesANotificationThatOpensTheChatList() {
        // With no JSON, the text before the colon becomes the title and the rest the text:
        // "Hello:see you soon" gives "Hello" and "see you soon".
        Notification notification = push("Hello:see you soon");
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals("see you soon", shadowOf(notification).getContentText().toString());
        assertFalse(new CommonHelper().getShowNotificationInvitation(controller.get()));

        tap(notification);
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentChatList);
    }
}
