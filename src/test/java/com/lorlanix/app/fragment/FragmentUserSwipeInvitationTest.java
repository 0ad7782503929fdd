/*
 * Tests one category's swipe deck: opening it from the dashboard grid, inviting by swiping,
 * starting a chat from a friend's card, paging when the deck runs out, and a screen turn while a
 * reload is pending. openCategory launches the dashboard and sets the shared controller, so it
 * must run before swipeAway and front. front reads the card and both bottom bars together, so one
 * string shows the whole state.
 */
package com.lorlanix.app.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.vo.GetCommonMessage;
import com.lorlanix.app.vo.GetNotificationByUser;
import com.lorlanix.app.vo.User;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test has a category of its own (2, 3 and 4; the other tests' people are in 1 and 2, and
 * the test on 2 swipes away whoever is there).
 */
public class FragmentUserSwipeInvitationTest extends AppTestCase {

    /** Opens the category's deck from the dashboard's grid, as a tap does. */
    private SwipeDeck openCategory(int position) {
        // Waits for all four grid cells, then clicks the given position as a tap does and waits
        // for the deck screen.
        controller = TestSupport.launchDashboard();
        GridView grid = (GridView) controller.get().findViewById(R.id.fragment_dashboard_grid_view);
        TestSupport.idleUntil(() -> grid.getChildCount() == 4);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentUserSwipeInvitation);
        return (SwipeDeck) controller.get().findViewById(R.id.fragment_user_swipe_invitation_swipe_deck);
    }

    /** Swipes the front card away with a bottom button and waits until it has left the deck. */
    private void swipeAway(SwipeDeck deck, int button) {
        // The front card is kept so the wait can tell it has left: either the deck is empty or a
        // different view is in front.
        View front = deck.getChildAt(0);
        controller.get().findViewById(button).performClick();
        TestSupport.idleUntil(() -> deck.getChildCount() == 0 || deck.getChildAt(0) != front);
    }

    /** The front card's name, and which bottom bar shows: accept and reject, or start chat. */
    private String front(SwipeDeck deck) {
        // Appends " accept/reject" or " start chat" for each bar that is shown, so a failed
        // assertion names the wrong bar.
        return ((TextView) deck.getChildAt(0).findViewById(R.id.row_user_swipe_invitation_textview_name)).getText()
                + (controller.get().findViewById(R.id.fragment_user_swipe_invitation_linear_bottom).isShown() ? " accept/reject" : "")
                + (controller.get().findViewById(R.id.fragment_user_swipe_invitation_linear_bottom_start_chat).isShown() ? " start chat" : "");
    }

    @Test
    public void theDeckShowsTheCategorysPeopleASwipeRightInvitesTheFrontOneAndAFriendsCardStartsTheChat() {
        // Lea and Max are in category "4". Ned invites Lea there and Lea accepts, so Ned's card is
        // a friend's.
        User lea = TestSupport.store(TestSupport.signUp("Lea", "4"));
        User max = TestSupport.signUp("Max", "4").getData();
        PostParseGet api = new PostParseGet(null);
        api.sendInvititation(new GetCommonMessage(), TestSupport.signUp("Ned", "4").getData(), lea.getUser_id(), "4", "0");
        api.acceptRejectInvititation(new GetCommonMessage(), lea,
                api.getNotificationByUser(new GetNotificationByUser(), lea).getData().get(0).getInvitation_id(), "1");
        // Grid position 3 is the category titled Movies.
        SwipeDeck deck = openCategory(3);
        TestSupport.idleUntil(() -> deck.getChildCount() == 1);
        assertEquals("Movies", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        // Max, not yet invited, comes first with the accept and reject bar.
        assertEquals("Max accept/reject", front(deck));

        // Accepting Max's card sends Max an invitation from Lea; Ned's card then shows the start
        // chat bar.
        swipeAway(deck, R.id.fragment_user_swipe_invitation_imageview_accept);
        assertEquals("Ned start chat", front(deck));
        controller.get().findViewById(R.id.fragment_user_swipe_invitation_linear_bottom_start_chat).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentChat && !controller.get().mProgressDialog.isShowing());
        // The invitation reaches the server asynchronously, so the test waits on Max's list. The
        // invitation is pending with status "0" in category "4".
        TestSupport.idleUntil(() -> api.getNotificationByUser(new GetNotificationByUser(), max).getData().size() == 1);
        GetNotificationByUser.GetNotificationByUserResource invitation = api.getNotificationByUser(new GetNotificationByUser(), max).getData().get(0);
        assertEquals(lea.getUser_id(), invitation.getUser().getUser_id());
        assertEquals("0", invitation.getStatus());
        assertEquals("4", invitation.getCategory().getId());

        // A later restored chat session does not replay the start chat tap.
        int screens = controller.get().getSupportFragmentManager().getBackStackEntryCount();
        // The back stack count is kept beforehand, so a replayed start chat tap would show up as
        // an extra screen.
        controller.get().recreateChatSession();
        TestSupport.settle();
        assertEquals(screens, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anEmptyDeckLoadsTheNextPageWrapsToPageOneOnceThenShowsNoMoreUsers() {
        // Pat, Nia and Oli share category "3", and Pat is the stored user.
        TestSupport.store(TestSupport.signUp("Pat", "3"));
        TestSupport.signUp("Nia", "3");
        TestSupport.signUp("Oli", "3");
        SwipeDeck deck = openCategory(2);
        View noMoreUsers = controller.get().findViewById(R.id.fragment_user_swipe_invitation_textview_no_more_user);
        TestSupport.idleUntil(() -> deck.getChildCount() == 1);
        swipeAway(deck, R.id.fragment_user_swipe_invitation_imageview_reject);
        // Two rejections use up the first page.
        swipeAway(deck, R.id.fragment_user_swipe_invitation_imageview_reject);

        // Page 2 is empty: after a moment page 1 comes back, once.
        TestSupport.idleUntil(() -> deck.getChildCount() == 1 && noMoreUsers.getVisibility() == View.GONE);
        swipeAway(deck, R.id.fragment_user_swipe_invitation_imageview_reject);
        swipeAway(deck, R.id.fragment_user_swipe_invitation_imageview_reject);
        TestSupport.idleUntil(() -> noMoreUsers.getVisibility() == View.VISIBLE && !controller.get().mProgressDialog.isShowing());
        // Two more seconds of main-looper time show that no second wrap comes: the deck stays
        // empty and the no-more-users text stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, deck.getChildCount());
        assertEquals(View.VISIBLE, noMoreUsers.getVisibility());
    }

    @Test
    public void turningTheScreenDuringTheWaitBeforeTheWrapReloadsNothingOnTheOldScreen() {
        TestSupport.store(TestSupport.signUp("Rex", "2"));
        TestSupport.signUp("Sam", "2");
        SwipeDeck deck = openCategory(1);
        TestSupport.idleUntil(() -> deck.getChildCount() == 1);
        while (deck.getChildCount() > 0) {
            swipeAway(deck, R.id.fragment_user_swipe_invitation_imageview_reject);
        }
        // The progress dialog marks the wait before the wrap, and the screen is recreated during
        // it.
        TestSupport.idleUntil(() -> controller.get().mProgressDialog.isShowing());
        controller.recreate();
        // There is no assertion: running out the wait after recreation must not throw on the old
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
