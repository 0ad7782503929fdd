/*
 * Shows the home screen: a grid of categories loaded in the background, plus a floating action
 * menu whose buttons open other screens, send mail, share a link or log out. onCreate registers
 * the fragment on the host activity's event bus, which delivers NotificationListener events to
 * onEvent until onDestroy unregisters it. onCreateView binds the views and starts GetAllCategory.
 * When that task finishes, refreshAdapter attaches CategoryAdapter, which reads the same
 * mGetCategoryData field the grid click handler uses to find the tapped category. Badge icons and
 * a bell reflect notification flags stored through the activity's helper.
 */
package com.lorlanix.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.ErrorUtils;
import com.quickblox.users.model.QBUser;
import com.lorlanix.app.ActivityLogin;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.listener.NotificationListener;
import com.lorlanix.app.utils.SharedPreferencesUtil;
import com.lorlanix.app.utils.chat.ChatHelper;
import com.lorlanix.app.utils.qb.QbDialogHolder;
import com.lorlanix.app.vo.Category;
import com.lorlanix.app.vo.GetCategoryData;
import com.lorlanix.app.vo.User;

public class FragmentDashboard extends Fragment implements View.OnClickListener {

    private View mViewFragment;
    private FloatingActionMenu menuFab;
    private GridView gridView;
    private FloatingActionButton mFloatingActionButtonEditProfile, mFloatingActionButtonChats, mFloatingActionButtonNotifications,
            mFloatingActionButtonContactUs, mFloatingActionButtonTermsConditions, mFloatingActionButtonShare,
            mFloatingActionButtonLogout;
    /**
     * Host activity, cast in onCreate. Every helper, network call, dialog and fragment replacement
     * goes through it, so the fragment must be hosted by a BaseActivity or the cast throws
     * ClassCastException.
     */
    private BaseActivity mActivityBase;
    /**
     * Holds the category response. onPreExecute sets it, doInBackground replaces it, and both the
     * adapter and the grid click index its getData() list by position.
     */
    private GetCategoryData mGetCategoryData;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Bell badge, shown only when notifications are flagged and the menu is closed.
     */
    private TextView mViewNotificationBadge;
    private Animation mAnimationIn, mAnimationOut;

    /**
     * fragment life cycle method
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get activity base
        mActivityBase = (BaseActivity) getActivity();
        // register event bus
        mActivityBase.mEventBus.register(this);
        // initialize animation
        mAnimationIn = new AlphaAnimation(0.0f, 1.0f);
        mAnimationIn.setDuration(700);
        mAnimationOut = new AlphaAnimation(1.0f, 0.0f);
        mAnimationOut.setDuration(700);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so each return to this screen rebinds all views and issues
        // a new category request.
        mViewFragment = inflater.inflate(R.layout.fragment_dashboard, null);
        // check unread chat messages if chat service exists
        if (QBChatService.getInstance() != null)
            mActivityBase.checkUnreadChatMessge();
        // bind all layout
        menuFab = (FloatingActionMenu) mViewFragment.findViewById(R.id.fragment_dashboard_fab);
        gridView = (GridView) mViewFragment.findViewById(R.id.fragment_dashboard_grid_view);
        mViewNotificationBadge = (TextView) mViewFragment.findViewById(R.id.fragment_dashboard_textview_badge);
        // The bell is hidden while the menu is open. On close, checkNotificationBadge re-reads the
        // stored flags, so the bell comes back only if notifications are still pending.
        menuFab.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened)
                    hideNotificationBell();
                else
                    checkNotificationBadge();
            }
        });
        mFloatingActionButtonEditProfile = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_edit_profile);
        mFloatingActionButtonChats = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_chats);
        mFloatingActionButtonNotifications = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_notifications);
        mFloatingActionButtonContactUs = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_contact_us);
        mFloatingActionButtonTermsConditions = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_terms_conditions);
        mFloatingActionButtonShare = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_share);
        mFloatingActionButtonLogout = (FloatingActionButton) mViewFragment.findViewById(R.id.fragment_dashboard_fab_logout);
        mFloatingActionButtonEditProfile.setOnClickListener(this);
        mFloatingActionButtonChats.setOnClickListener(this);
        mFloatingActionButtonNotifications.setOnClickListener(this);
        mFloatingActionButtonContactUs.setOnClickListener(this);
        mFloatingActionButtonTermsConditions.setOnClickListener(this);
        mFloatingActionButtonShare.setOnClickListener(this);
        mFloatingActionButtonLogout.setOnClickListener(this);
        //gridview click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //check internet
                if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
                } else if (menuFab.isOpened()) {
                    menuFab.toggle(true);
                } else {
                    FragmentUserSwipeInvitation mFragmentUserSwipeInvitation = new FragmentUserSwipeInvitation();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("intent_id", mGetCategoryData.getData().get(position).getId());
                    mBundle.putString("intent_title", mGetCategoryData.getData().get(position).getName());
                    mFragmentUserSwipeInvitation.setArguments(mBundle);
                    mActivityBase.replaceFragment(mFragmentUserSwipeInvitation, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                }
            }
        });
        // hide show menu
        menuFab.hideMenuButton(false);
        // Hiding without animation and then showing with animation makes the menu button animate
        // in each time the view is created.
        menuFab.showMenuButton(true);
        // set close on touch outside
        menuFab.setClosedOnTouchOutside(true);
        // create custom animation
        createCustomAnimation();
        // hide all notification
        hideAllNotification();
        // check notification badge
        checkNotificationBadge();
        // get user detail
        Gson gson = new Gson();
        // The stored profile JSON is parsed into a User, which the task receives as params[0].
        User mUser = gson.fromJson(CommonHelper.getSharedProfile(mActivityBase), User.class);
        new GetAllCategory().execute(mUser);
        // enable fragment menu
        setHasOptionsMenu(true);
        return mViewFragment;
    }

    /**
     * The connectivity check guards every button, including logout and share. When offline, only
     * the alert is shown and the menu stays open. Each case that changes screens also closes the
     * menu with animation; share leaves it as it is.
     */
    @Override
    public void onClick(View v) {
        if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
            mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
        } else {
            switch (v.getId()) {
                case R.id.fragment_dashboard_fab_edit_profile:
                    mActivityBase.replaceFragment(new FragmentProfile(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    menuFab.toggle(true);
                    break;
                case R.id.fragment_dashboard_fab_chats:
                    mActivityBase.replaceFragment(new FragmentChatList(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    menuFab.toggle(true);
                    break;
                case R.id.fragment_dashboard_fab_notifications:
                    mActivityBase.replaceFragment(new FragmentNotificationList(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    menuFab.toggle(true);
                    break;
                case R.id.fragment_dashboard_fab_contact_us:
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The mail MIME type limits the chooser to mail-capable apps. If none can
                    // handle it, the ActivityNotFoundException is turned into a toast, and the
                    // menu closes in both cases.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mActivityBase, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    menuFab.toggle(true);
                    break;
                case R.id.fragment_dashboard_fab_terms_conditions:
                    mActivityBase.replaceFragment(new FragmentTermsConditions(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    menuFab.toggle(true);
                    break;
                case R.id.fragment_dashboard_fab_share:
                    shareApp("https://play.google.com/store/apps/details?id=com.lorlanix.app&hl=en");
                    break;
                case R.id.fragment_dashboard_fab_logout:
                    // The chat session is ended before stored preferences are cleared. Then the
                    // back stack is emptied, and the login screen is started while this activity
                    // finishes, so Back cannot return to the dashboard.
                    userLogout();
                    // disconnect facebook
                    mActivityBase.callFacebookLogout();
                    mActivityBase.mCommonHelper.clearSharedPreference(mActivityBase);
                    mActivityBase.removeAllBackFragments();
                    menuFab.toggle(true);
                    Intent mIntent = new Intent(mActivityBase, ActivityLogin.class);
                    startActivity(mIntent);
                    mActivityBase.finish();
                    break;
            }
        }
    }

    /**
     * If the chat logout succeeds, the device unregisters from push when Play Services is
     * available, the stored chat user is removed and cached dialogs are cleared. Otherwise it logs
     * in again with the stored user, and on success calls itself to retry the logout.
     */
    private void userLogout() {

        if (ChatHelper.getInstance().logout()) {
            if (mActivityBase.googlePlayServicesHelper.checkPlayServicesAvailable()
                    ) {
                mActivityBase.googlePlayServicesHelper
                        .unregisterFromGcm("YOUR_GCM_SENDER_ID");
            }
            SharedPreferencesUtil.removeQbUser();
            QbDialogHolder.getInstance().clear();
        } else {
            reconnectToChatLogout(SharedPreferencesUtil.getQbUser());
        }
    }

    /**
     * A failed login shows a snackbar whose retry button repeats this method with the user re-read
     * from storage, so retries continue until login succeeds or the user stops tapping.
     */
    private void reconnectToChatLogout(QBUser user) {
        ChatHelper.getInstance().login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                userLogout();
            }

            @Override
            public void onError(QBResponseException e) {
                ErrorUtils.showSnackbar(mViewFragment, R.string.no_internet_connection, R.string.dlg_retry,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reconnectToChatLogout(SharedPreferencesUtil.getQbUser());
                            }
                        });
            }
        });
    }

    /**
     * Refresh category adapter
     */
    private void refreshAdapter() {
        // An adapter is attached only for a non-empty list; with an empty list the grid keeps no
        // adapter and shows nothing. The single adapter instance is reused, and since it reads
        // mGetCategoryData live, calling setAdapter again redraws the rows from the latest data.
        if (mGetCategoryData != null && mGetCategoryData.getData() != null && mGetCategoryData.getData().size() > 0) {
            if (mCategoryAdapter == null) {
                mCategoryAdapter = new CategoryAdapter();
            }
            gridView.setAdapter(mCategoryAdapter);
        }
    }

    /**
     * Create custom animation
     */
    private void createCustomAnimation() {
        // The icon shrinks from scale 1.0 to 0.2 in 50 ms and then grows back to 1.0 over 150 ms.
        // The image is swapped when the growth starts, so the change happens while the icon is at
        // its smallest.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menuFab.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menuFab.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menuFab.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menuFab.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drawable is chosen from isOpened() at the moment the scale-in starts.
                menuFab.getMenuIconView().setImageResource(menuFab.isOpened()
                        ? R.drawable.ic_top_menu : R.drawable.ic_top_close);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // Scale-in waits only for scaleOutX. scaleOutY has the same 50 ms duration, so both axes
        // finish together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // The interpolator applies to all four animators. Tension 2 makes the scale pass its
        // target and settle back.
        set.setInterpolator(new OvershootInterpolator(2));
        menuFab.setIconToggleAnimatorSet(set);
    }

    /**
     * Notification subscriber
     *
     * @param event
     */
    public void onEvent(NotificationListener event) {
        checkNotificationBadge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; without it the bus would keep referencing this
        // fragment after it is destroyed.
        mActivityBase.mEventBus.unregister(this);
    }


    public void showNotificationChat() {
        mFloatingActionButtonChats.setImageResource(R.drawable.ic_chat_badge);
    }

    public void hideNotificationChat() {
        mFloatingActionButtonChats.setImageResource(R.drawable.ic_chat);
    }

    public void showNotificationInvitation() {
        mFloatingActionButtonNotifications.setImageResource(R.drawable.ic_notifications_badge);
    }

    public void hideNotificationInvitation() {
        mFloatingActionButtonNotifications.setImageResource(R.drawable.ic_notifications);
    }

    public void showNotificationBell() {
        mViewNotificationBadge.setVisibility(View.VISIBLE);
    }

    public void hideNotificationBell() {
        mViewNotificationBadge.setVisibility(View.GONE);
    }

    /**
     * A master flag gates everything. When it is set, the chat and invitation icons each follow
     * their own flag, and the bell appears only while the menu is closed; when it is clear, all
     * three indicators are reset. Example: master true, chat true, invitation false, menu closed
     * gives the chat badge icon, the plain notifications icon and a visible bell.
     */
    private void checkNotificationBadge() {
        if (mActivityBase.mCommonHelper.getShowNotification(mActivityBase)) {
            // if chat
            if (mActivityBase.mCommonHelper.getShowNotificationChat(mActivityBase)) {
                showNotificationChat();
            } else {
                hideNotificationChat();
            }

            if (mActivityBase.mCommonHelper.getShowNotificationInvitation(mActivityBase)) {
                showNotificationInvitation();
            } else {
                hideNotificationInvitation();
            }
            if (!menuFab.isOpened())
                showNotificationBell();
        } else {
            hideNotificationBell();
            hideNotificationChat();
            hideNotificationInvitation();
        }
    }

    /**
     * Resets all indicators before checkNotificationBadge applies the stored flags, so the initial
     * state is defined whatever the layout declares.
     */
    private void hideAllNotification() {
        hideNotificationBell();
        hideNotificationChat();
        hideNotificationInvitation();
    }

    /**
     * Share app
     *
     * @param mStringUrl
     */
    public void shareApp(String mStringUrl) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mStringUrl);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_with)));
    }

    /**
     * Category adapter
     */
    private class CategoryAdapter extends BaseAdapter {

        /**
         * One holder field is shared by all getView calls and reassigned on each call, so it is
         * only meaningful inside the current call.
         */
        ViewHolder holder;

        public CategoryAdapter() {
        }

        @Override
        public int getCount() {
            // Reads the field live; refreshAdapter attaches the adapter only when the list is
            // non-null and non-empty.
            return mGetCategoryData.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return mGetCategoryData.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and its views looked up only when no recycled view is supplied.
            // Recycled rows reuse the holder stored in their tag instead.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mActivityBase.getLayoutInflater().inflate(R.layout.row_dashboard_grid, null);
                // text
                holder.mTextView = (TextView) convertView.findViewById(R.id.row_dashboard_grid_text);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.row_dashboard_grid_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Category mCategory = mGetCategoryData.getData().get(position);
            // The image address is the server setting followed by the category's image value.
            Glide.with(mActivityBase).load(TAGS.SERVER_URL + "images/" + mCategory.getImage()).into(holder.mImageView);
            // Concatenating with an empty string makes a null name display as the text "null"
            // rather than throwing.
            holder.mTextView.setText("" + mCategory.getName());
            return convertView;
        }
    }

    /**
     * View holder
     */
    private class ViewHolder {
        private ImageView mImageView;
        private TextView mTextView;

    }

    /**
     * Get all category
     */
    public class GetAllCategory extends AsyncTask<User, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. The empty object created here is
            // passed to the parser, which returns the object that replaces it. The progress dialog
            // shown here is dismissed only in onPostExecute.
            mGetCategoryData = new GetCategoryData();
            mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(User... params) {
            // Runs off the UI thread. The only thing passed back is the shared field, which
            // onPostExecute then reads on the UI thread.
            mGetCategoryData = mActivityBase.mPostParseGet.getAllCategory(mGetCategoryData, params[0]);
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached during loading, all UI work is skipped, including
            // dismissing the progress dialog and showing alerts.
            if (isAdded()) {
                mActivityBase.dismissProgressDialog();
                // Error cases are checked in this order: network error, other error, a missing
                // data list (shows the server's message) and a null response (shows no data
                // found). Only the network error uses the alert variant that finishes on OK.
                if (mActivityBase.mPostParseGet.isNetError) {
                    mActivityBase.mCommonHelper.showAlertFinishOk(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
                } else if (mActivityBase.mPostParseGet.isOtherError) {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
                } else if (mGetCategoryData != null) {
                    if (mGetCategoryData.getData() != null) {
                        refreshAdapter();
                    } else {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, mGetCategoryData.getMsg(), getString(R.string.OK));
                    }
                } else {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.no_data_found), getString(R.string.OK));
                }
            }
            super.onPostExecute(result);
        }
    }


}
