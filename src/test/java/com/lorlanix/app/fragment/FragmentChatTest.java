/*
 * Exercises the conversation screen against the server that QBServer.call reaches. setUp signs up
 * two users, keeps the first as the signed-in one with saved chat credentials, and creates a
 * dialog between them. Each test opens ActivityChat on that dialog through openConversation, which
 * sets the shared controller that type and the assertions read. The tests then check both the list
 * adapter and the history the server holds.
 */
package com.lorlanix.app.fragment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.app.ActivityChat;
import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.utils.SharedPreferencesUtil;
import com.lorlanix.app.vo.User;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBServer;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The conversation, opened through ActivityChat's intent with no chat session yet, as after a
 * recreated process: FragmentChat restores the session first.
 */
public class FragmentChatTest extends AppTestCase {

    /**
     * me is stored as the signed-in user; other is only signed up and is the conversation's other
     * side.
     */
    private User me, other;
    private QBDialog dialog;

    @Before
    public void setUp() throws Exception {
        me = TestSupport.store(TestSupport.signUp("Jim"));
        other = TestSupport.signUp("Kim").getData();
        // The saved chat user carries only the email and password taken from me.
        QBUser saved = new QBUser();
        saved.setEmail(me.getEmail());
        saved.setPassword(me.getPassword());
        SharedPreferencesUtil.saveQbUser(saved);
        // The dialog is created on the server with other as user_id and me as occupant, and built
        // from the JSON that call returns.
        dialog = new QBDialog(QBServer.call("chat/dialog", "user_id", other.getUser_id(), "occupant_id", me.getUser_id()));
    }

    /**
     * Passes the dialog and the other user as extras and runs the activity through setup, so the
     * fragment's list exists when the view is looked up.
     */
    private ListView openConversation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class)
                .putExtra("dialog", dialog).putExtra("intent_object", other);
        controller = Robolectric.buildActivity(ActivityChat.class, intent).setup();
        return (ListView) controller.get().findViewById(R.id.fragment_chat_listview);
    }

    private void type(String text) {
        ((EditText) controller.get().findViewById(R.id.fragment_chat_edittext_message)).setText(text);
        controller.get().findViewById(R.id.fragment_chat_textview_send).performClick();
    }

    /**
     * Reads the dialog's messages on the server as other sees them, not through the app.
     */
    private JSONArray serverHistory() throws Exception {
        return QBServer.call("chat/messages", "user_id", other.getUser_id(), "dialog_id", dialog.getDialogId()).getJSONArray("items");
    }

    @Test
    public void historyShowsASentMessageReachesTheServerAndTheOtherSidesMessageAppears() throws Exception {
        TestSupport.sendChat(other, me, "hello jim");
        ListView list = openConversation();
        assertEquals("Kim", ((TextView) controller.get().findViewById(R.id.fragment_chat_textview_title)).getText().toString());
        // History loads asynchronously, so the test waits for the single earlier message instead
        // of asserting at once.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);

        type("hi kim");
        // The count is checked right after the tap, before the server has the message, so a sent
        // message must appear in the list immediately.
        assertEquals(2, list.getAdapter().getCount());
        TestSupport.idleUntil(() -> serverHistory().length() == 2);
        // Index 0 holds the message just sent, so the server lists newest first.
        assertEquals("hi kim", serverHistory().getJSONObject(0).getString("message"));

        TestSupport.sendChat(other, me, "how are you?");
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        TextView body = (TextView) list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
        assertEquals("how are you?", body.getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ListView list = openConversation();
        // Waits until the chat session is up, so the blank message is tried against a working
        // session rather than a failed one.
        TestSupport.idleUntil(() -> !controller.get().ismChatError());
        type("   ");
        // Nothing is expected to happen, so there is no condition to wait for; the fixed pause
        // gives a wrongful send time to show up.
        Thread.sleep(300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, serverHistory().length());
    }

    @Test
    public void reachingTheTopLoadsTheOlderPage() throws Exception {
        // 55 messages in all: the first load shows 50, and scrolling to the top fetches the
        // remaining 5.
        for (int i = 1; i <= 55; i++) {
            TestSupport.sendChat(other, me, "message " + i);
        }
        ListView list = openConversation();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 50);
        list.setSelection(0);
        // The older page is added above, so position 0 then holds the oldest message, "message 1".
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 55);
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("message 1", first.getText().toString());
    }
}
