/*
 * Lists chat dialogs for a BaseActivity, one row each. getView fills a recycled or new row from
 * the dialog at that position and attaches a click listener. While the activity's chat is in
 * error, a tap retries the chat sign-in. Otherwise the tap builds a User for the other occupant
 * and replaces the current fragment with FragmentChat, passing it the dialog and that user.
 */
package com.lorlanix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quickblox.chat.model.QBDialog;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.fragment.FragmentChat;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.vo.User;

import java.util.List;

/**
 * A row per chat dialog: the other person's name, the last message and the unread count. A tap
 * opens the conversation, or retries the chat sign-in while it is in error.
 */
public class DialogsAdapter extends BaseAdapter {

    private final BaseActivity mActivityBase;
    private final List<QBDialog> mQbDialogs;
    /**
     * Row accent colours, read once from the chat_color resource; getView picks one by position.
     */
    private final int[] chatcolor;

    public DialogsAdapter(BaseActivity mActivityBase, List<QBDialog> mQbDialogs) {
        this.mActivityBase = mActivityBase;
        this.mQbDialogs = mQbDialogs;
        this.chatcolor = mActivityBase.getResources().getIntArray(R.array.chat_color);
    }

    @Override
    public int getCount() {
        return mQbDialogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mQbDialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list passes one back, so every field below is set on each call,
        // including the click listener.
        if (convertView == null) {
            convertView = mActivityBase.getLayoutInflater().inflate(R.layout.row_chat_list, parent, false);
        }
        final QBDialog mQbDialog = mQbDialogs.get(position);
        ((TextView) convertView.findViewById(R.id.row_chat_list_textview_name)).setText(mQbDialog.getName());
        ((TextView) convertView.findViewById(R.id.row_chat_list_textview_detail)).setText(mQbDialog.getLastMessage());
        TextView mTextViewUnread = (TextView) convertView.findViewById(R.id.row_chat_list_textview_unread);
        // A null unread count is treated as zero, which hides the badge; counts above 99 show as
        // 99, so 150 unread shows 99.
        int unread = mQbDialog.getUnreadMessageCount() == null ? 0 : mQbDialog.getUnreadMessageCount();
        mTextViewUnread.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
        mTextViewUnread.setText(String.valueOf(unread > 99 ? 99 : unread));
        // position % 10 cycles through the first ten colours: row 12 uses index 2, so the array
        // needs at least ten entries.
        convertView.findViewById(R.id.row_chat_list_textview_color).setBackgroundColor(chatcolor[position % 10]);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error state is read at tap time, not when the row was built.
                if (mActivityBase.ismChatError()) {
                    mActivityBase.retryChat();
                } else {
                    openChat(mQbDialog);
                }
            }
        });
        return convertView;
    }

    private void openChat(QBDialog mQbDialog) {
        // The signed-in user's Quickblox id comes from the profile JSON kept in the shared
        // profile.
        User mCurrentUser = new Gson().fromJson(CommonHelper.getSharedProfile(mActivityBase), User.class);
        User mUser = new User();
        mUser.setName(mQbDialog.getName());
        // Each occupant whose id differs from the signed-in user's overwrites the target, so in a
        // two-person dialog the result is the other person; if none differs, setQuickbloxId is
        // never called.
        for (Integer occupant : mQbDialog.getOccupants()) {
            if (!String.valueOf(occupant).equals(mCurrentUser.getQuickbloxId())) {
                mUser.setQuickbloxId(String.valueOf(occupant));
            }
        }
        FragmentChat mChatActivityFragment = new FragmentChat();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("dialog", mQbDialog);
        mBundle.putSerializable("intent_object", mUser);
        // FragmentChat reads these two keys in onCreate, so the names must match there.
        mChatActivityFragment.setArguments(mBundle);
        mActivityBase.replaceFragment(mChatActivityFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }
}
