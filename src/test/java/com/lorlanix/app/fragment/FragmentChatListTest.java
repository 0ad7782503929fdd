package com.lorlanix.app.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.app.ActivityDashBoard;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.utils.chat.ChatHelper;
import com.lorlanix.app.vo.User;
import com.quickblox.core.QBServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentChatListTest {

    private static StubServer server;
    private ActivityController<ActivityDashBoard> controller;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ChatHelper.getInstance().logout();
    }

    /** Launches the dashboard as the stored user and opens the chat list from its menu. */
    private ListView openChatList() {
        controller = Robolectric.buildActivity(ActivityDashBoard.class).setup();
        TestSupport.idleUntil(() -> !controller.get().ismChatError());
        controller.get().findViewById(R.id.fragment_dashboard_fab_chats).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentChatList);
        return (ListView) controller.get().findViewById(R.id.fragment_chat_list_listview);
    }

    @Test
    public void theListShowsTheDialogOfAMessageWithItsLastMessageAndUnreadCount() throws Exception {
        User alice = TestSupport.store(TestSupport.signUp("Alice"));
        User bob = TestSupport.signUp("Bob").getData();
        TestSupport.sendChat(bob, alice, "hello alice");
        TestSupport.sendChat(bob, alice, "are you there?");
        ListView list = openChatList();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.row_chat_list_textview_name)).getText().toString());
        assertEquals("are you there?", ((TextView) row.findViewById(R.id.row_chat_list_textview_detail)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.row_chat_list_textview_unread)).getText().toString());
    }

    @Test
    public void theServerAnsweringAgainAfterAStopReloadsTheList() throws Exception {
        User dora = TestSupport.store(TestSupport.signUp("Dora"));
        User ed = TestSupport.signUp("Ed").getData();
        ListView list = openChatList();
        TestSupport.idleUntil(() -> controller.get().findViewById(R.id.fragment_chat_list_textview_no_data).getVisibility() == View.VISIBLE);

        server.stop();
        Thread.sleep(800);
        server.listen();
        // A dialog without a message: nothing is delivered, only the reconnect reloads the list.
        QBServer.call("chat/dialog", "user_id", ed.getUser_id(), "occupant_id", dora.getUser_id());
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(controller.get().findViewById(R.id.fragment_chat_list_textview_no_data).getVisibility() != View.VISIBLE);
    }
}
