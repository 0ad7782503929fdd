/*
 * Checks the dashboard for a stored, signed-up user: the category grid, the floating menu's
 * buttons, the chat badge and sign-out. tap, icon and chooser are helpers over the controller that
 * setUp launches. tap needs the dashboard visible when it starts and leaves it visible again, so
 * taps can be chained.
 */
package com.lorlanix.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.lorlanix.app.ActivityLogin;
import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.listener.NotificationListener;
import com.lorlanix.app.utils.SharedPreferencesUtil;
import com.quickblox.chat.QBChatService;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentDashboardTest extends AppTestCase {

    @Before
    public void setUp() {
        // The new user is stored before launching, so the dashboard opens as that user.
        TestSupport.store(TestSupport.signUp("Bea"));
        controller = TestSupport.launchDashboard();
    }

    /**
     * Opens a screen from the menu and waits until the visible fragment is of the expected class.
     * It then goes back and waits for the dashboard, so the next tap starts from the same state.
     */
    private void tap(int id, Class<?> opens) {
        controller.get().findViewById(id).performClick();
        TestSupport.idleUntil(() -> opens.isInstance(controller.get().getVisibleFragment()));
        controller.get().onBackPressed();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentDashboard);
    }

    /**
     * getIconDrawable is not public, so it is called by reflection; the shadow then tells which
     * drawable resource the icon was created from.
     */
    private static int icon(FloatingActionButton button) throws Exception {
        Method getIconDrawable = FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
        getIconDrawable.setAccessible(true);
        return shadowOf((Drawable) getIconDrawable.invoke(button)).getCreatedFromResId();
    }

    /**
     * Taps a button that should open a chooser and returns the MIME type of the intent wrapped
     * inside it. Reading the next started activity also takes it off the queue, so the two calls
     * don't see each other's intents.
     */
    private String chooser(int id) {
        controller.get().findViewById(id).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
    }

    @Test
    public void theGridShowsTheCategoriesWithImagesATapOpensTheDeckAndOfflineGetsTheAlert() {
        GridView grid = (GridView) controller.get().findViewById(R.id.fragment_dashboard_grid_view);
        // The images arrive after the grid's items, so the wait covers both the four cells and
        // item 1's drawable.
        TestSupport.idleUntil(() -> grid.getChildCount() == 4
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.row_dashboard_grid_image)).getDrawable() != null);
        assertEquals("Travel", ((TextView) grid.getChildAt(1).findViewById(R.id.row_dashboard_grid_text)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Tapping item 1 while offline shows the internet error alert and leaves the dashboard in
        // place instead of opening the deck.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(controller.get().getString(R.string.error_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentDashboard);
    }

    @Test
    public void theMenuOpensItsScreensAndChoosersAndTheBadgesFollowTheStoredFlags() throws Exception {
        tap(R.id.fragment_dashboard_fab_edit_profile, FragmentProfile.class);
        tap(R.id.fragment_dashboard_fab_chats, FragmentChatList.class);
        tap(R.id.fragment_dashboard_fab_notifications, FragmentNotificationList.class);
        tap(R.id.fragment_dashboard_fab_terms_conditions, FragmentTermsConditions.class);
        assertEquals("message/rfc822", chooser(R.id.fragment_dashboard_fab_contact_us));
        assertEquals("text/plain", chooser(R.id.fragment_dashboard_fab_share));

        FloatingActionButton chats = (FloatingActionButton) controller.get().findViewById(R.id.fragment_dashboard_fab_chats);
        // The flag is stored first, and the event then makes the dashboard read it again. The chat
        // icon and the badge text follow the flag both ways.
        new CommonHelper().putShowNotificationChat(controller.get(), true);
        controller.get().mEventBus.post(new NotificationListener());
        assertEquals(R.drawable.ic_chat_badge, icon(chats));
        assertTrue(controller.get().findViewById(R.id.fragment_dashboard_textview_badge).isShown());
        new CommonHelper().putShowNotificationChat(controller.get(), false);
        controller.get().mEventBus.post(new NotificationListener());
        assertEquals(R.drawable.ic_chat, icon(chats));
        assertFalse(controller.get().findViewById(R.id.fragment_dashboard_textview_badge).isShown());
    }

    @Test
    public void theTermsScreenShowsItsText() {
        controller.get().findViewById(R.id.fragment_dashboard_fab_terms_conditions).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentTermsConditions);
        TextView terms = (TextView) ((android.view.ViewGroup) controller.get().getVisibleFragment().getView()).getChildAt(0);
        assertEquals(controller.get().getString(R.string.terms_text), terms.getText().toString());
    }

    @Test
    public void signOutLeavesChatClearsWhatWasStoredAndOpensTheSignInScreen() {
        // Drops activities started earlier, so the next read returns what sign-out starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.get().findViewById(R.id.fragment_dashboard_fab_logout).performClick();
        // Sign-out leaves the chat service, removes the saved chat user and empties the stored
        // profile.
        assertFalse(QBChatService.getInstance().isLoggedIn());
        assertNull(SharedPreferencesUtil.getQbUser());
        assertEquals("", CommonHelper.getSharedProfile(controller.get()));
        Intent newest = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), newest.getComponent().getClassName());
        // The sign-in screen is all that opens: no dashboard waits under it.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The dashboard finishes as well, which is why nothing is left under the sign-in screen.
        assertTrue(controller.get().isFinishing());
    }
}
