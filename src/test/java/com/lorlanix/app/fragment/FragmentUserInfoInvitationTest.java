/*
 * Opens an invitation the stored user received, reached from the dashboard through the invitations
 * list. It tests both answers: accept, which swaps the bottom bar and can start the chat, and
 * reject, whose server message closes the screen. openInvitation sets both me and the shared
 * controller, so each test calls it first.
 */
package com.lorlanix.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.vo.GetCommonMessage;
import com.lorlanix.app.vo.GetNotificationByUser;
import com.lorlanix.app.vo.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FragmentUserInfoInvitationTest extends AppTestCase {

    /**
     * Set by openInvitation; later server queries are made as this user.
     */
    private User me;

    /** Someone invites the stored user, who opens the invitation from the invitations list. */
    private void openInvitation(String from) {
        me = TestSupport.store(TestSupport.signUp("Una"));
        // The inviter is signed up but not stored, so the app stays signed in as Una, and the list
        // holds just this one invitation.
        new PostParseGet(null).sendInvititation(new GetCommonMessage(), TestSupport.signUp(from).getData(), me.getUser_id(), "2", "0");
        controller = TestSupport.launchDashboard();
        controller.get().findViewById(R.id.fragment_dashboard_fab_notifications).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentNotificationList);
        ListView list = (ListView) controller.get().findViewById(R.id.fragment_notification_list_listview);
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentUserInfoInvitation);
    }

    @Test
    public void acceptSwapsInTheStartChatBarAndStartChatOpensTheConversation() {
        openInvitation("Vic");
        View startChat = controller.get().findViewById(R.id.fragment_user_info_invitation_linear_bottom_start_chat);
        controller.get().findViewById(R.id.fragment_user_info_invitation_imageview_accept).performClick();
        // The accept answer arrives asynchronously. After it, only the start chat bar shows and
        // the server has the invitation's status as "1".
        TestSupport.idleUntil(() -> startChat.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.fragment_user_info_invitation_linear_bottom).getVisibility());
        assertEquals("1", new PostParseGet(null).getNotificationByUser(new GetNotificationByUser(), me).getData().get(0).getStatus());

        startChat.performClick();
        // The chat screen counts as open once it is visible and its progress dialog has closed.
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentChat && !controller.get().mProgressDialog.isShowing());
    }

    @Test
    public void rejectShowsTheServersMessageWhoseOkLeavesTheScreen() {
        openInvitation("Wes");
        controller.get().findViewById(R.id.fragment_user_info_invitation_imageview_reject).performClick();
        // The alert text is the message the server returned for the rejection.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invitation rejected".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The dialog's negative button acts as its OK and returns to the invitations list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentNotificationList);
        // A rejected invitation is no longer listed for the user.
        assertEquals(0, new PostParseGet(null).getNotificationByUser(new GetNotificationByUser(), me).getData().size());
    }
}
