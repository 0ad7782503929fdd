/*
 * Shows one user's profile as a single card in a swipe deck, with controls to accept or reject an
 * invitation and then start a chat. onCreate reads the invitation from the arguments and puts its
 * user into a one-element list, which SwipeDeckAdapter renders. onClick checks connectivity first.
 * It then either runs respondInvitationToUser with a status code, or starts the chat chain:
 * getChatId, then createDialog through ChatHelper, then UserStartChatAction, which reports the
 * dialog id to the server and opens FragmentChat. The fragment is registered on the activity's
 * event bus from onCreate to onDestroy, so onEvent can replay a start-chat tap after a chat
 * session retry.
 */
package com.lorlanix.app.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.listener.QbSessionStateCallback;
import com.lorlanix.app.utils.chat.ChatHelper;
import com.lorlanix.app.vo.GetAllUserData;
import com.lorlanix.app.vo.GetCommonMessage;
import com.lorlanix.app.vo.GetNotificationByUser;
import com.lorlanix.app.vo.User;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserInfoInvitation extends Fragment implements View.OnClickListener {

    private GetAllUserData mGetAllUserData;
    private GetNotificationByUser.GetNotificationByUserResource mGetNotificationByUserResource;
    private String mStringCategoryId;
    private String mStringCategoryTitle;
    private ImageView mImageViewLeft;
    private ImageView mImageViewRight;
    private LinearLayout mLinearLayoutAcceptReject;
    private LinearLayout mLinearLayoutStartChat;
    private View mViewFragment;
    private BaseActivity mActivityBase;
    /**
     * Status code sent by respondInvitationToUser: onClick sets "3" for the reject image and "1"
     * for the accept image just before starting the task, and onPostExecute reads it again to
     * choose the follow-up UI.
     */
    private String acceptReject = "1";
    /**
     * Empty until the createDialog success callback stores the dialog id; UserStartChatAction
     * sends whatever value is here, so it must be set before that task runs.
     */
    private String chatId = "";

    private SwipeDeck cardStack;
    private SwipeDeckAdapter mSwipeDeckAdapter;
    /**
     * Written by the adapter's getView each time a card is bound. Since the list holds one user,
     * it stays 0 and always selects that user as the chat peer and as the FragmentChat argument.
     */
    private int currentPosition = 0;
    /**
     * Dialog returned by ChatHelper; UserStartChatAction marks it PRIVATE and passes it to
     * FragmentChat, so it must be set before that task's onPostExecute.
     */
    private QBDialog mQbDialog;
    /**
     * Remembers a start-chat tap made while the chat session was in error, so onEvent can repeat
     * it once the session succeeds; getChatId resets it.
     */
    private boolean startChatClicked = false;


    public FragmentUserInfoInvitation() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        // Registering here lets onEvent receive session results, and onDestroy removes the
        // registration.
        mActivityBase = (BaseActivity) getActivity();
        mActivityBase.mEventBus.register(this);
        // Arguments must exist and hold "intent_object"; a missing bundle or object causes a
        // NullPointerException here or at the next use of the resource.
        Bundle mBundle = getArguments();
        mStringCategoryId = mBundle.getString("intent_id");
        mStringCategoryTitle = mBundle.getString("intent_title");
        mGetNotificationByUserResource = (GetNotificationByUser.GetNotificationByUserResource) mBundle.getSerializable("intent_object");
        // The deck is fed from this list, which holds exactly the invitation's user, so the
        // adapter always has one card.
        mGetAllUserData = new GetAllUserData();
        mGetAllUserData.getData().add(mGetNotificationByUserResource.getUser());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout params are not resolved against
        // a container.
        mViewFragment = inflater.inflate(R.layout.fragment_user_info_invitation, null);
        ((TextView) mViewFragment.findViewById(R.id.title)).setText(mStringCategoryTitle);
        mImageViewLeft = (ImageView) mViewFragment.findViewById(R.id.fragment_user_info_invitation_imageview_reject);
        mImageViewRight = (ImageView) mViewFragment.findViewById(R.id.fragment_user_info_invitation_imageview_accept);
        mLinearLayoutAcceptReject = (LinearLayout) mViewFragment.findViewById(R.id.fragment_user_info_invitation_linear_bottom);
        mLinearLayoutStartChat = (LinearLayout) mViewFragment.findViewById(R.id.fragment_user_info_invitation_linear_bottom_start_chat);

        // A status of "0" shows the accept/reject bar; any other status shows the start-chat bar
        // instead. A null status would throw here.
        if (mGetNotificationByUserResource.getStatus().equalsIgnoreCase("0")) {
            mLinearLayoutAcceptReject.setVisibility(View.VISIBLE);
            mLinearLayoutStartChat.setVisibility(View.GONE);
        } else {
            mLinearLayoutAcceptReject.setVisibility(View.GONE);
            mLinearLayoutStartChat.setVisibility(View.VISIBLE);
        }

        cardStack = (SwipeDeck) mViewFragment.findViewById(R.id.fragment_user_info_invitation_swipe_deck);
        cardStack.setHardwareAccelerationEnabled(true);
        // Swipe callbacks only log. Swiping a card never accepts or rejects; only the two image
        // buttons send a response.
        cardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                Log.i("MainActivity", "card was swiped left, position in adapter: " + position);
            }

            @Override
            public void cardSwipedRight(int position) {
                Log.i("MainActivity", "card was swiped right, position in adapter: " + position);
            }

            @Override
            public void cardsDepleted() {

            }

            @Override
            public void cardActionDown() {

            }

            @Override
            public void cardActionUp() {

            }
        });
        cardStack.setLeftImage(R.id.left_image);
        cardStack.setRightImage(R.id.right_image);
        mImageViewLeft.setOnClickListener(this);
        mImageViewRight.setOnClickListener(this);
        mLinearLayoutStartChat.setOnClickListener(this);

        // Always true after onCreate; refreshAdapter also checks that the list is non-empty before
        // it touches the deck.
        if (mGetAllUserData != null) {
            refreshAdapter();
        }

        return mViewFragment;
    }

    @Override
    public void onClick(View v) {
        // With no connection, only an alert is shown and nothing is recorded, not even
        // startChatClicked, so an offline tap is not replayed later.
        if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
            mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
        } else {
            switch (v.getId()) {
                case R.id.fragment_user_info_invitation_imageview_reject:
                    acceptReject = "3";
                    new respondInvitationToUser().execute(mActivityBase.getmCurrentUser());
                    break;
                case R.id.fragment_user_info_invitation_imageview_accept:
                    acceptReject = "1";
                    new respondInvitationToUser().execute(mActivityBase.getmCurrentUser());
                    break;
                case R.id.fragment_user_info_invitation_linear_bottom_start_chat:
                    startChatClicked = true;
                    // When the activity reports a chat error, the tap stays pending in
                    // startChatClicked and retryChat is asked to reconnect; onEvent then replays
                    // the click on success.
                    if (mActivityBase.ismChatError()) {
                        mActivityBase.retryChat();

                    } else {
                        getChatId();
                    }

                    break;
            }
        }
    }

    private void refreshAdapter() {
        // The adapter is created once and reused, so later calls only attach the same instance to
        // the deck again.
        if (mGetAllUserData != null && mGetAllUserData.getData() != null && mGetAllUserData.getData().size() > 0) {
            if (mSwipeDeckAdapter == null) {
                mSwipeDeckAdapter = new SwipeDeckAdapter(mGetAllUserData.getData());
            }
            cardStack.setAdapter(mSwipeDeckAdapter);
        }
    }

    private void getChatId() {
        // The tap is acted on now, so a later session event does not replay it.
        startChatClicked = false;
        // This progress dialog is dismissed either by the createDialog error path or by
        // UserStartChatAction, which shows and then dismisses its own.
        mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
        QBUser mQbUser = new QBUser();
        ArrayList<QBUser> selectedUsers = new ArrayList<>();
        // The peer's QuickBlox id is parsed from a string; a null or non-numeric value throws
        // NumberFormatException before any dialog is requested.
        mQbUser.setId(Integer.parseInt(mSwipeDeckAdapter.getData().get(currentPosition).getQuickbloxId()));
        selectedUsers.add(mQbUser);

        createDialog(selectedUsers);
    }

    private void createDialog(final ArrayList<QBUser> selectedUsers) {
        // On success, the dialog and its id are stored before the server task starts, because that
        // task's background step reads chatId.
        ChatHelper.getInstance().createDialogWithSelectedUsers(selectedUsers, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle args) {
                mQbDialog = dialog;
                chatId = dialog.getDialogId();
                new UserStartChatAction().execute(mActivityBase.getmCurrentUser());
            }

            @Override
            public void onError(QBResponseException errors) {
                // Failure ends the chain here: the dialog is dismissed and a generic response
                // error is shown.
                mActivityBase.dismissProgressDialog();
                mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
            }


        });
    }

    /**
     * Called through the event bus after a session attempt. The dialog is dismissed on success and
     * failure alike. A start-chat tap still waiting for the session is replayed once; getChatId
     * clears it.
     */
    public void onEvent(QbSessionStateCallback event) {

        if (event.getSuccess()) {
            if (startChatClicked) {
                // performClick goes back through onClick, so the connectivity and chat-error
                // checks run again. If the error is still present, retryChat is called once more
                // and the tap stays pending.
                mLinearLayoutStartChat.performClick();
            }

        }
        // The progress dialog is closed whether the session attempt succeeded or failed.
        mActivityBase.dismissProgressDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus keeps no reference to this fragment
        // after it is destroyed.
        mActivityBase.mEventBus.unregister(this);
    }

    public class UserStartChatAction extends AsyncTask<User, Void, Void> {
        /**
         * An empty message is passed into userStartChat, and its return value replaces it;
         * onPostExecute checks that value for null.
         */
        GetCommonMessage getCommonMessage = new GetCommonMessage();

        @Override
        protected void onPreExecute() {
            mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(User... params) {
            // Runs off the main thread and sends the invitation id together with chatId, which the
            // createDialog callback filled in earlier.
            getCommonMessage = mActivityBase.mPostParseGet.userStartChat(getCommonMessage, params[0],
                    mGetNotificationByUserResource.getInvitation_id(), chatId);
            return null;

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            // If the fragment is no longer attached, nothing runs here, including dismissing the
            // progress dialog.
            if (isAdded()) {
                mActivityBase.dismissProgressDialog();
                // The shared error flags on mPostParseGet are checked in order: network error
                // first, then other error, and only then the parsed response.
                if (mActivityBase.mPostParseGet.isNetError) {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
                } else if (mActivityBase.mPostParseGet.isOtherError) {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
                } else if (getCommonMessage != null) {
                    // Success means a case-insensitive "TRUE"; any other value shows the server's
                    // message instead. A null success value would throw.
                    if (getCommonMessage.getSuccess().equalsIgnoreCase("TRUE")) {
                        FragmentChat mChatActivityFragment = new FragmentChat();
                        Bundle mBundle = new Bundle();
                        // The dialog is forced to PRIVATE before being passed to FragmentChat,
                        // along with the peer user at currentPosition.
                        mQbDialog.setType(QBDialogType.PRIVATE);
                        mBundle.putSerializable("dialog", mQbDialog);
                        mBundle.putSerializable("intent_object", mSwipeDeckAdapter.getData()
                                .get(currentPosition));
                        mChatActivityFragment.setArguments(mBundle);
                        // This screen is closed through finishFragmentOrActivity, and then
                        // FragmentChat is added with an open transition.
                        mActivityBase.finishFragmentOrActivity();
                        mActivityBase.replaceFragment(mChatActivityFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    } else {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, getCommonMessage.getMsg(), getString(R.string.OK));
                    }
                }
                super.onPostExecute(result);
            }
        }

    }

    public class respondInvitationToUser extends AsyncTask<User, Void, Void> {
        /**
         * Holds the server response; doInBackground replaces it with the value returned by
         * acceptRejectInvititation.
         */
        GetCommonMessage getCommonMessage = new GetCommonMessage();

        @Override
        protected void onPreExecute() {
            mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(User... params) {
            // Sends the current acceptReject code with the invitation id; the code is read when
            // the background step runs, not when the task is created.
            getCommonMessage = mActivityBase.mPostParseGet.acceptRejectInvititation
                    (getCommonMessage, params[0], mGetNotificationByUserResource.getInvitation_id(), acceptReject);
            return null;

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            if (isAdded()) {
                mActivityBase.dismissProgressDialog();
                if (mActivityBase.mPostParseGet.isNetError) {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
                } else if (mActivityBase.mPostParseGet.isOtherError) {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
                } else if (getCommonMessage != null) {
                    if (getCommonMessage.getSuccess().equalsIgnoreCase("TRUE")) {
                        // A successful reject ("3") shows the server message through
                        // showAlertFinishOk. A successful accept swaps the bottom bars in place,
                        // so start chat becomes available without reloading.
                        if (acceptReject.equalsIgnoreCase("3")) {
                            mActivityBase.mCommonHelper.showAlertFinishOk(mActivityBase, getCommonMessage.getMsg(), getString(R.string.OK));
                        } else {
                            mLinearLayoutAcceptReject.setVisibility(View.GONE);
                            mLinearLayoutStartChat.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, getCommonMessage.getMsg(), getString(R.string.OK));
                    }
                }
                super.onPostExecute(result);
            }
        }

    }

    /**
     * Caches row views and is stored as the row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        private ImageView mImageView;
        private TextView mTextViewName;
        private TextView mTextViewAge;
        private TextView mTextViewGender;
        private TextView mTextViewMarital;
        private TextView mTextViewCity;
        private TextView mTextViewDetail;
        private TextView mTextViewFriendStatus;
    }

    private class SwipeDeckAdapter extends BaseAdapter {
        private List<User> data;
        private ViewHolder holder;

        public SwipeDeckAdapter(List<User> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Records the last bound position; with a one-card deck this is always 0.
            currentPosition = position;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mActivityBase.getLayoutInflater().inflate(R.layout.row_user_swipe_invitation, parent, false);
                holder.mTextViewName = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_name);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.row_user_swipe_invitation_imageview_image);
                holder.mTextViewDetail = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_detail);
                holder.mTextViewCity = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_city);
                holder.mTextViewFriendStatus = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_friend_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User mUser = data.get(position);
            CommonHelper.setAvatar(mActivityBase, mUser,
                    holder.mImageView);
            // Details are built from the non-empty fields. For example, age "25", gender "1" and
            // isSingle "0" give "25, Male, Single". Any other non-empty gender gives Female, and
            // isSingle "1" gives Married.
            String mStringDetails = "";
            if (!mUser.getAge().equalsIgnoreCase("")) {
                mStringDetails = mUser.getAge();
            }
            if (!mUser.getGender().equalsIgnoreCase("")) {

                if (mUser.getGender().equalsIgnoreCase("1")) {
                    mStringDetails += ", Male";
                } else {
                    mStringDetails += ", Female";
                }
            }
            if (!mUser.getIsSingle().equalsIgnoreCase("")) {
                if (mUser.getIsSingle().equalsIgnoreCase("1")) {
                    mStringDetails += ", Married";
                } else {
                    mStringDetails += ", Single";

                }

            }

            holder.mTextViewName.setText(mUser.getName());
            holder.mTextViewDetail.setText(mStringDetails);
            // Capitalises the first letter, so "paris" becomes "Paris". An empty city leaves the
            // text view as it was.
            if (mUser.getCity().length() > 0) {
                holder.mTextViewCity.setText(mUser.getCity().substring(0, 1).toUpperCase() + mUser.getCity().substring(1));
            }
            // "Y" shows the friends text. Otherwise a positive numeric mutual-friends count is put
            // into the string, and an empty or zero count falls back to the meet-someone-new text.
            // A non-numeric count throws NumberFormatException.
            if (mUser.getFb_friend_status().equalsIgnoreCase("Y")) {
                holder.mTextViewFriendStatus.setText(getString(R.string.you_are_friends_on_facebook));

            } else {
                if (!mUser.getMutual_friends().equalsIgnoreCase("")
                        && Integer.parseInt(mUser.getMutual_friends()) > 0) {
                    holder.mTextViewFriendStatus.setText(getString(R.string.you_have_mutual_friends_on_facebook, mUser.getMutual_friends()));
                } else {
                    holder.mTextViewFriendStatus.setText(getString(R.string.meet_someone_new));
                }
            }


            return convertView;
        }

        /**
         * Returns the same list the adapter displays; the chat code reads the peer user from it at
         * currentPosition.
         */
        public List<User> getData() {
            return data;
        }

        public void setData(List<User> data) {
            this.data = data;
        }
    }
}
