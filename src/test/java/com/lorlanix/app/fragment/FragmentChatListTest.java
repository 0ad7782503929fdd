/*
 * Tests of the chat list fragment. A user signs up and is stored, other accounts send messages
 * through the stub server's chat calls, and the dashboard's chats button opens the list. The tests
 * check the rows, opening a conversation, pull-to-refresh, and reloads after a new message, a
 * restored chat session or a server stop.
 */
package com.lorlanix.app.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.vo.User;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.quickblox.core.QBServer;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentChatListTest extends AppTestCase {

    /** Launches the dashboard as the stored user and opens the chat list from its menu. */
    private ListView openChatList() {
        // Needs a stored profile, which each test stores before calling this.
        controller = TestSupport.launchDashboard();
        controller.get().findViewById(R.id.fragment_dashboard_fab_chats).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentChatList);
        return (ListView) controller.get().findViewById(R.id.fragment_chat_list_listview);
    }

    @Test
    public void theListShowsTheDialogOfAMessageWithItsLastMessageAndUnreadCountAndATapOpensIt() throws Exception {
        User alice = TestSupport.store(TestSupport.signUp("Alice"));
        User bob = TestSupport.signUp("Bob").getData();
        TestSupport.sendChat(bob, alice, "hello alice");
        TestSupport.sendChat(bob, alice, "are you there?");
        ListView list = openChatList();
        // Two messages from one sender make a single dialog row.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // getView builds a row straight from the adapter, whatever the list has laid out so far.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.row_chat_list_textview_name)).getText().toString());
        assertEquals("are you there?", ((TextView) row.findViewById(R.id.row_chat_list_textview_detail)).getText().toString());
        // The unread count is 2 because neither of Bob's messages has been read.
        assertEquals("2", ((TextView) row.findViewById(R.id.row_chat_list_textview_unread)).getText().toString());

        // The click needs a laid-out child, which appears only after the looper runs.
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentChat);
        ListView conversation = (ListView) controller.get().findViewById(R.id.fragment_chat_listview);
        // The opened conversation holds both of Bob's messages.
        TestSupport.idleUntil(() -> conversation.getAdapter().getCount() == 2);
    }

    /**
     * A finger drags down the list from its top, as a pull does. The spinner's move ends in a
     * drawn frame, which tells its circle (the layout's last child); Robolectric draws none, so
     * this tells it.
     */
    private static void pull(ViewGroup view) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down at y 10 near the top, then nine moves in 100-pixel steps up to 810 with times
        // rising to match, then up at 810: an 800-pixel downward drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 810; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, 810, 0));
        // onAnimationEnd is protected on View, so it is reached by reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(view.getChildAt(view.getChildCount() - 1));
    }

    @Test
    public void aPullStopsSpinningAndTheNextMessageReloadsFromTheFirstPage() throws Exception {
        User ivy = TestSupport.store(TestSupport.signUp("Ivy"));
        TestSupport.sendChat(TestSupport.signUp("Jon").getData(), ivy, "hi");
        ListView list = openChatList();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        SwipyRefreshLayout refresh = (SwipyRefreshLayout) controller.get().findViewById(R.id.swipy_refresh_layout);
        pull(refresh);
        // The pull starts refreshing, and the fragment must then stop it.
        assertTrue(refresh.isRefreshing());
        TestSupport.idleUntil(() -> !refresh.isRefreshing());

        TestSupport.sendChat(TestSupport.signUp("Kim").getData(), ivy, "hello");
        // Kim's message brings a second dialog, and the list reloads to show both.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);

        // A restored chat session after another pull also reloads from the first page.
        pull(refresh);
        TestSupport.idleUntil(() -> !refresh.isRefreshing());
        // Nothing on screen marks the end of this reload, so settle gives it time.
        controller.get().recreateChatSession();
        TestSupport.settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two rows rather than four show that the reload replaced the list instead of adding a
        // page to it.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theServerAnsweringAgainAfterAStopReloadsTheList() throws Exception {
        User dora = TestSupport.store(TestSupport.signUp("Dora"));
        User ed = TestSupport.signUp("Ed").getData();
        ListView list = openChatList();
        // With no chats yet, the no-data text is shown.
        TestSupport.idleUntil(() -> controller.get().findViewById(R.id.fragment_chat_list_textview_no_data).getVisibility() == View.VISIBLE);

        TestSupport.server().stop();
        // The server stays away for 800 ms before it listens again.
        Thread.sleep(800);
        TestSupport.server().listen();
        // A dialog without a message: nothing is delivered, only the reconnect reloads the list.
        QBServer.call("chat/dialog", "user_id", ed.getUser_id(), "occupant_id", dora.getUser_id());
        // The single dialog appears once the server answers again, and the no-data text goes away.
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(controller.get().findViewById(R.id.fragment_chat_list_textview_no_data).getVisibility() != View.VISIBLE);
    }
}
