/*
 * Shows and sends messages for one private chat dialog. If the chat service is already signed in,
 * onCreateView creates the PrivateChatImpl and loads the first history page. Otherwise it asks the
 * activity to restore the session and waits for a QbSessionStateCallback on the event bus.
 * downloadMore puts history pages above what is shown, while sent messages and live ones for this
 * dialog are appended below; all of them sit in mMessages, which MessagesAdapter reads.
 */
package com.lorlanix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.listener.QbSessionStateCallback;
import com.lorlanix.app.utils.chat.Chat;
import com.lorlanix.app.utils.chat.PrivateChatImpl;
import com.lorlanix.app.utils.chat.QBChatMessageListener;
import com.lorlanix.app.utils.qb.PaginationHistoryListener;
import com.lorlanix.app.vo.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversation with one person: arguments "dialog" (QBDialog) and "intent_object" (User, the
 * other person). History shows oldest at the top; reaching the top loads the older page.
 */
public class FragmentChat extends Fragment implements QBChatMessageListener, PaginationHistoryListener, View.OnClickListener {

    /**
     * Also the end test: a page shorter than this means no older messages remain.
     */
    private static final int HISTORY_PAGE_SIZE = 50;
    private BaseActivity mActivityBase;
    private QBDialog qbDialog;
    private User mUser;
    private Chat chat;
    private EditText mEditTextMessage;
    /**
     * Ordered oldest first: history is inserted at the front and new messages are appended at the
     * end.
     */
    private final List<QBChatMessage> mMessages = new ArrayList<>();
    private MessagesAdapter mMessagesAdapter;
    /**
     * How many history messages have been fetched, used as the skip of the next request; after two
     * full pages the next request skips 100.
     */
    private int skipPagination = 0;
    /**
     * isLoadingHistory stops a second request while one is in flight; isHistoryComplete stops all
     * further requests once a short page arrives.
     */
    private boolean isLoadingHistory = false, isHistoryComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityBase = (BaseActivity) getActivity();
        // Paired with the unregister in onDestroy.
        mActivityBase.mEventBus.register(this);
        qbDialog = (QBDialog) getArguments().getSerializable("dialog");
        mUser = (User) getArguments().getSerializable("intent_object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mViewFragment = inflater.inflate(R.layout.fragment_chat, container, false);
        ((TextView) mViewFragment.findViewById(R.id.fragment_chat_textview_title)).setText(mUser.getName());
        mEditTextMessage = (EditText) mViewFragment.findViewById(R.id.fragment_chat_edittext_message);
        mViewFragment.findViewById(R.id.fragment_chat_textview_send).setOnClickListener(this);
        mMessagesAdapter = new MessagesAdapter();
        mMessagesAdapter.setPaginationHistoryListener(this);
        ((ListView) mViewFragment.findViewById(R.id.fragment_chat_listview)).setAdapter(mMessagesAdapter);
        if (QBChatService.getInstance().isLoggedIn()) {
            initChat();
        } else {
            // The history loads once QbSessionStateCallback reports the restored session.
            mActivityBase.recreateChatSession();
        }
        return mViewFragment;
    }

    private void initChat() {
        // The other person's id must parse as an integer; this fragment is passed as the message
        // listener.
        chat = new PrivateChatImpl(this, Integer.parseInt(mUser.getQuickbloxId()));
        downloadMore();
    }

    @SuppressWarnings("unused")
    public void onEvent(QbSessionStateCallback event) {
        // chat == null keeps a second success event from creating another chat, and isAdded skips
        // the event once the fragment has left its activity.
        if (event.getSuccess() && chat == null && isAdded()) {
            initChat();
        }
    }

    @Override
    public void downloadMore() {
        // This runs each time the top row is drawn, so the guard keeps scrolling from firing
        // overlapping or pointless requests.
        if (isLoadingHistory || isHistoryComplete) {
            return;
        }
        isLoadingHistory = true;
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder().setSkip(skipPagination).setLimit(HISTORY_PAGE_SIZE);
        QBChatService.getDialogMessages(qbDialog, requestBuilder, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> page, Bundle bundle) {
                isLoadingHistory = false;
                mActivityBase.dismissProgressDialog();
                // A full page of 50 leaves more to fetch and moves the skip to 50; a page of 12
                // marks the history complete.
                isHistoryComplete = page.size() < HISTORY_PAGE_SIZE;
                skipPagination += page.size();
                // The page comes newest first; older messages go above the ones shown.
                Collections.reverse(page);
                // Walking the reversed page from its end and inserting each item at index 0 keeps
                // the reversed order above the old rows: [a, b, c] becomes [a, b, c, ...shown].
                // Messages already listed by id are skipped.
                for (int i = page.size() - 1; i >= 0; i--) {
                    if (!isShown(page.get(i))) {
                        mMessages.add(0, page.get(i));
                    }
                }
                mMessagesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(QBResponseException e) {
                // Only the loading flag is cleared, so drawing the top row again retries with the
                // same skip.
                isLoadingHistory = false;
                mActivityBase.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String mStringMessage = mEditTextMessage.getText().toString().trim();
        // Nothing is sent for blank input or before the chat exists, which is the case while the
        // session is still being restored.
        if (mStringMessage.length() == 0 || chat == null) {
            return;
        }
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(mStringMessage);
        chatMessage.setDialogId(qbDialog.getDialogId());
        // Seconds since the epoch, matching the adapter's * 1000 when it formats the time.
        chatMessage.setDateSent(System.currentTimeMillis() / 1000);
        try {
            chat.sendMessage(chatMessage);
            // The message is listed and the field cleared only if sendMessage returned without
            // throwing; otherwise the text stays for another try.
            mMessages.add(chatMessage);
            mMessagesAdapter.notifyDataSetChanged();
            mEditTextMessage.setText("");
        } catch (Exception e) {
            mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
        }
    }

    /**
     * Called off the main thread.
     */
    @Override
    public void onQBChatMessageReceived(QBChat qbChat, final QBChatMessage chatMessage) {
        mActivityBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages for other dialogs are ignored, and one already listed by id is not
                // added twice.
                if (qbDialog.getDialogId().equals(chatMessage.getDialogId()) && !isShown(chatMessage)) {
                    mMessages.add(chatMessage);
                    mMessagesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private boolean isShown(QBChatMessage chatMessage) {
        for (QBChatMessage shown : mMessages) {
            // A listed message with a null id never matches, so only messages with ids take part
            // in the check.
            if (shown.getId() != null && shown.getId().equals(chatMessage.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivityBase.mEventBus.unregister(this);
        // chat is still null if the session never came back, so there is nothing to release.
        if (chat != null) {
            try {
                chat.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A row per message: its text, then who sent it and when. Showing the top row asks for the
     * older page.
     */
    private class MessagesAdapter extends BaseAdapter {

        private PaginationHistoryListener paginationHistoryListener;

        void setPaginationHistoryListener(PaginationHistoryListener paginationHistoryListener) {
            this.paginationHistoryListener = paginationHistoryListener;
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivityBase.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            QBChatMessage chatMessage = mMessages.get(position);
            // A message counts as incoming when its sender id equals the other person's id; every
            // other message is labelled as the user's own.
            boolean incoming = String.valueOf(chatMessage.getSenderId()).equals(mUser.getQuickbloxId());
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(chatMessage.getBody());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText((incoming ? mUser.getName() : getString(R.string.me))
                    + ", " + DateFormat.format("dd MMM HH:mm", chatMessage.getDateSent() * 1000));
            // Drawing row 0 means the user reached the top, so the next older page is requested;
            // downloadMore's flags decide whether a request actually goes out.
            if (position == 0 && paginationHistoryListener != null) {
                paginationHistoryListener.downloadMore();
            }
            return convertView;
        }
    }
}
