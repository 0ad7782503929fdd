/*
 * Creates invitations in both directions through the API before launching. It then checks what the
 * invitations list shows, that opening the list clears the invitation flag, and that a row opens
 * its invitation.
 */
package com.lorlanix.app.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.vo.GetCommonMessage;
import com.lorlanix.app.vo.GetNotificationByUser;
import com.lorlanix.app.vo.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FragmentNotificationListTest extends AppTestCase {

    /**
     * Reads the text of a view inside the given visible list row.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachInvitationWithTheOtherPersonClearsTheBadgeAndOpensTheInvitation() {
        User quinn = TestSupport.store(TestSupport.signUp("Quinn"));
        User rob = TestSupport.signUp("Rob").getData();
        User sam = TestSupport.signUp("Sam").getData();
        User tom = TestSupport.signUp("Tom").getData();
        // The API client is used directly to prepare server data, not through any screen.
        PostParseGet api = new PostParseGet(null);
        // Rob invites Quinn; Quinn invites Sam, who accepts; Quinn also invites Tom, who never
        // answers.
        api.sendInvititation(new GetCommonMessage(), rob, quinn.getUser_id(), "2", "0");
        api.sendInvititation(new GetCommonMessage(), quinn, sam.getUser_id(), "2", "0");
        String accepted = api.getNotificationByUser(new GetNotificationByUser(), sam).getData().get(0).getInvitation_id();
        api.acceptRejectInvititation(new GetCommonMessage(), sam, accepted, "1");
        api.sendInvititation(new GetCommonMessage(), quinn, tom.getUser_id(), "2", "0");

        controller = TestSupport.launchDashboard();
        // The flag is set just before the list opens, so the assertion below shows the list
        // clearing it.
        new CommonHelper().putShowNotificationInvitation(controller.get(), true);
        controller.get().findViewById(R.id.fragment_dashboard_fab_notifications).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentNotificationList);
        ListView list = (ListView) controller.get().findViewById(R.id.fragment_notification_list_listview);
        // Two rows appear: Sam, whose invitation was accepted, then Rob, who invited Quinn. The
        // unanswered invitation to Tom is not listed.
        TestSupport.idleUntil(() -> list.getChildCount() == 2);
        assertFalse(new CommonHelper().getShowNotificationInvitation(controller.get()));

        assertEquals("Sam", text(list, 0, R.id.row_notification_list_textview_name));
        // The detail line joins three profile values with commas.
        assertEquals("30, Male, Single", text(list, 0, R.id.row_notification_list_textview_detail));
        assertEquals("Paris", text(list, 0, R.id.row_notification_list_textview_city));
        assertEquals("Rob", text(list, 1, R.id.row_notification_list_textview_name));

        // Row 1 is Rob's invitation, so the opened screen shows Rob under the category title.
        list.getChildAt(1).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentUserInfoInvitation);
        assertEquals("Travel", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        assertEquals("Rob", ((TextView) controller.get().findViewById(R.id.row_user_swipe_invitation_textview_name)).getText().toString());
    }
}
