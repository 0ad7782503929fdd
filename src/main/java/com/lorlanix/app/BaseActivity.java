/*
 * Abstract base activity for the app's screens: it logs into the chat service and reacts to
 * incoming messages, pushes and permission results by posting EventBus events. onCreate builds the
 * helpers and chat listeners. startChatSession logs in from the stored profile, and reloginToChat
 * logs in from the saved chat user. Each attempt ends in onSessionCreated, which records the
 * outcome, posts it, attaches the private chat listener and refreshes the push registration id.
 * privateChatMessageListener turns incoming messages into notifications and unread counts, and a
 * local broadcast receiver flags invitations while the activity is resumed. It also swaps
 * fragments in R.id.fragment_container and toggles fullscreen, and subclasses supply the snackbar
 * anchor view.
 */
package com.lorlanix.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.gcm.GooglePlayServicesHelper;
import com.quickblox.sample.core.ui.activity.CoreBaseActivity;
import com.quickblox.sample.core.ui.dialog.ProgressDialogFragment;
import com.quickblox.sample.core.utils.ActivityLifecycle;
import com.quickblox.sample.core.utils.ErrorUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.lorlanix.app.fragment.FragmentChat;
import com.lorlanix.app.fragment.FragmentProfile;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.listener.ChatConnectionListener;
import com.lorlanix.app.listener.NewMessageDataEvent;
import com.lorlanix.app.listener.NotificationListener;
import com.lorlanix.app.listener.PermissionDataEvent;
import com.lorlanix.app.listener.QbSessionStateCallback;
import com.lorlanix.app.listener.onBackPressedListener;
import com.lorlanix.app.utils.SharedPreferencesUtil;
import com.lorlanix.app.utils.chat.ChatHelper;
import com.lorlanix.app.utils.qb.VerboseQbChatConnectionListener;
import com.lorlanix.app.vo.Category;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Base Activity
 */
public abstract class BaseActivity extends CoreBaseActivity {
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    // Permission request codes and permission groups
    public static final int REQUEST_CAMERA = 1338;
    public static final int REQUEST_INITIAL = 1337;
    public static final int REQUEST_LOCATION = 1340;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1339;
    /**
     * Permission name groups; the REQUEST_* codes above are the values onRequestPermissionsResult
     * switches on to decide which event to post.
     */
    public static final String[] PERMS_INITIAL = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] PERMS_LOCATION = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] PERMS_WRITE_EXTERNAL_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] PERMS_CAMERA = {"android.permission.CAMERA"};
    private static final String TAG = BaseActivity.class.getSimpleName();

    // TODO[ANDROID-C] Member Variable
    public Toolbar mToolbar;
    public PostParseGet mPostParseGet;
    public User mCurrentUser;
    public ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so a Runnable posted to it from any thread runs on the UI thread;
     * it is static and shared by every subclass instance.
     */
    public final static Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Last fragment passed to replaceFragment, refreshed from the container by onBackPressed and
     * by the message listener before they inspect it.
     */
    private Fragment mFragmentCurrent;
    public CommonHelper mCommonHelper;
    /**
     * Default EventBus instance; every event this class raises goes through it, so subscribers
     * registered on the default bus receive them.
     */
    public EventBus mEventBus = EventBus.getDefault();
    private BroadcastReceiver pushBroadcastReceiver;
    private QBPrivateChatManagerListener privateChatManagerListener;
    private ConnectionListener chatConnectionListener;
    public GooglePlayServicesHelper googlePlayServicesHelper;
    /**
     * Written only by reloginToChat's callbacks: true after a successful relogin, false after a
     * failed one.
     */
    public boolean isAppSessionActive;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Snackbar mSnackbar;
    /**
     * Starts true, before any login has finished. onSessionCreated sets it to the inverse of each
     * login outcome, and retryChat acts only while it is true.
     */
    private boolean mChatError = true;
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    public User getmCurrentUser() {
        return mCurrentUser;
    }

    public void setmCurrentUser(User mCurrentUser) {
        this.mCurrentUser = mCurrentUser;
    }

    /**
     * True from KitKat (API 19) on; setFullscreen uses it to decide whether to add the immersive
     * sticky flags.
     */
    public static boolean isImmersiveAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean ismChatError() {
        return mChatError;
    }

    public void setmChatError(boolean mChatError) {
        this.mChatError = mChatError;
    }

    public Snackbar getmSnackbar() {
        return mSnackbar;
    }

    public void setmSnackbar(Snackbar mSnackbar) {
        this.mSnackbar = mSnackbar;
    }


    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    // START - LIFECYCLE METHOD
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Object Server
        mPostParseGet = new PostParseGet(BaseActivity.this);
        mCommonHelper = new CommonHelper();
        googlePlayServicesHelper = new GooglePlayServicesHelper();
        // Broad Cast Receiver
        pushBroadcastReceiver = new PushBroadcastReceiver();
        // Qb related
        privateChatManagerListener = new QBPrivateChatManagerListener() {
            @Override
            public void chatCreated(final QBPrivateChat privateChat, final boolean createdLocally) {
                System.out.println("jordan chatCreated" + createdLocally);
                if (!createdLocally) {
                    // privateChatMessageListener is a field initializer, so it already exists
                    // during construction, before onCreate runs.
                    privateChat.addMessageListener(privateChatMessageListener);
                }
            }
        };
        // getSnackbarAnchorView is called here during onCreate, so a subclass must be able to
        // return its anchor at that point. After a successful automatic reconnect, a
        // ChatConnectionListener event is posted.
        chatConnectionListener = new VerboseQbChatConnectionListener(getSnackbarAnchorView()) {
            @Override
            public void reconnectionSuccessful() {
                super.reconnectionSuccessful();
                mEventBus.post(new ChatConnectionListener());
            }
        };
        // Added to the shared chat service here and removed in onDestroy, which keeps one
        // connection listener per live activity instance.
        QBChatService.getInstance().addConnectionListener(chatConnectionListener);
        SharedPreferencesUtil.getQbUser();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistentState) {
        outState.putInt("dummy_value", 0);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * The snackbar is kept in mSnackbar so that retryChat can later check for it and dismiss it.
     */
    protected Snackbar showErrorSnackbar(@StringRes int resId, Exception e, View.OnClickListener clickListener) {
        mSnackbar = ErrorUtils.showSnackbar(getSnackbarAnchorView(), resId, e, R.string.dlg_retry, clickListener);
        return mSnackbar;
    }

    /**
     * Relies on the chat user that startChatSession saved after a successful login. It throws if
     * none was saved, so call it only after such a login.
     */
    public void recreateChatSession() {
        Log.d(TAG, "Need to recreate chat session");
        final QBUser user = SharedPreferencesUtil.getQbUser();
        if (user == null) {
            throw new RuntimeException("User is null, can't restore session");
        }
        reloginToChat(user);
    }

    /**
     * Shows a blocking progress fragment for the duration of the login. The snackbar's retry
     * button calls this method again with the same user, so each failure offers a new attempt.
     */
    private void reloginToChat(final QBUser user) {
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.dlg_restoring_chat_session);
        ChatHelper.getInstance().login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                Log.v(TAG, "Chat login onSuccess()");
                // The flag is set before onSessionCreated runs, so subscribers of the posted
                // session event already see the new state.
                isAppSessionActive = true;
                onSessionCreated(true);
                ProgressDialogFragment.hide(getSupportFragmentManager());
            }

            @Override
            public void onError(QBResponseException e) {
                isAppSessionActive = false;
                ProgressDialogFragment.hide(getSupportFragmentManager());
                Log.w(TAG, "Chat login onError(): " + e);
                showErrorSnackbar(R.string.error_recreate_session, e,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reloginToChat(user);
                            }
                        });
                // A failed login still goes through onSessionCreated, which posts false and sets
                // mChatError.
                onSessionCreated(false);
            }
        });
    }

    /**
     * Runs after every login attempt, whether it succeeded or failed. With success=false,
     * mChatError becomes true and QbSessionStateCallback(false) is posted.
     */
    private void onSessionCreated(boolean success) {
        mChatError = !success;
        mEventBus.post(new QbSessionStateCallback(success));
        // Each call adds the listener to the manager, and the null check in
        // registerQbChatListeners covers the case where no manager exists.
        registerQbChatListeners();
        // Reads any stored registration id first, so TAGS.DEVICE_ID is set even when Play Services
        // are unavailable.
        TAGS.DEVICE_ID = googlePlayServicesHelper.getGcmRegIdFromPreferences();
        if (googlePlayServicesHelper.checkPlayServicesAvailable(this)) {
            googlePlayServicesHelper.registerForGcm("YOUR_GCM_SENDER_ID");
            // Re-read after registering, so a newly stored id replaces the earlier value if it has
            // been stored by this point.
            TAGS.DEVICE_ID = googlePlayServicesHelper.getGcmRegIdFromPreferences();
        }
    }

    /**
     * Asks for the unread count with an empty dialog id set. A total of 3 sets the chat
     * notification flag to true and 0 sets it to false. On error the flag is left alone, but
     * NotificationListener is posted in both cases so listeners refresh.
     */
    public void checkUnreadChatMessge() {
        Set<String> dialogsIds = new HashSet<>();
        QBChatService.getTotalUnreadMessagesCount(dialogsIds, new QBEntityCallback<Integer>() {

            @Override
            public void onSuccess(Integer total, Bundle params) {
                if (total > 0) {
                    mCommonHelper.putShowNotificationChat(BaseActivity.this, true);
                } else {
                    mCommonHelper.putShowNotificationChat(BaseActivity.this, false);
                }
                mEventBus.post(new NotificationListener());
            }

            @Override
            public void onError(QBResponseException responseException) {
                mEventBus.post(new NotificationListener());
            }
        });
    }

    /**
     * Each case re-reads the permission state with checkSelfPermission instead of reading
     * grantResults. An event is posted only when access is granted; a denial or an unknown code
     * posts nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITIAL: {
                if (canAccessLocation()) {
                    mEventBus.post(new PermissionDataEvent(REQUEST_INITIAL));
                }
                break;
            }
            case REQUEST_CAMERA: {
                if (canAccessCamera()) {
                    mEventBus.post(new PermissionDataEvent(REQUEST_CAMERA));
                }
                break;
            }
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (canAccessWriteExternalStorage()) {
                    mEventBus.post(new PermissionDataEvent(REQUEST_WRITE_EXTERNAL_STORAGE));
                }
                break;
            }
            case REQUEST_LOCATION: {
                if (canAccessLocation()) {
                    mEventBus.post(new PermissionDataEvent(REQUEST_LOCATION));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only when both fine and coarse location are granted; with just one of them it returns
     * false.
     */
    public boolean canAccessLocation() {
        return (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public boolean canAccessWriteExternalStorage() {
        return (hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public boolean canAccessCamera() {
        return (hasPermission(android.Manifest.permission.CAMERA));
    }

    private boolean hasPermission(final String perm) {
        return (PackageManager.PERMISSION_GRANTED == checkSelfPermission(perm));
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play Services dialog with
     * request code 9000 and returns false; any other error logs and finishes this activity.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Acts only while the last login failed and a snackbar exists. The progress dialog shown here
     * is dismissed by startChatSession's callbacks, while the snackbar is dismissed at once,
     * before the login result arrives.
     */
    public void retryChat() {
        if (mChatError && mSnackbar != null) {
            showProgressDialog(getString(R.string.wait), getString(R.string.connecting_to_chat));
            startChatSession();
            mSnackbar.dismiss();
        }
    }

    // region -------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    // TODO[ANDROID-C] UTILS

    /**
     * Replaces the fragment in the container, or shows an alert when there is no internet connection.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, int transition) {
        // The keyboard is hidden and the chat retry runs before the connectivity check, so both
        // happen even when the replacement is refused for lack of internet.
        hideKeyboard();
        retryChat();
        if (!mCommonHelper.check_Internet(getApplicationContext())) {
            mCommonHelper.showAlert(this, getString(R.string.error_internet), getString(R.string.OK));
        } else {
            mFragmentCurrent = fragment;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The class name is used as the fragment tag and as the back stack entry name, so a
            // later lookup by class name can find either.
            ft.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
            ft.setTransition(transition);
            if (addToBackStack) {
                ft.addToBackStack(fragment.getClass().getName());
            }
            // Committing while allowing state loss avoids an exception when this runs after the
            // activity's state was saved, but such a commit can be lost if the activity is later
            // restored.
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Pops one back stack entry when there is one; with an empty stack the activity itself
     * finishes.
     */
    public void finishFragmentOrActivity() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reuses a single dialog, so repeated calls update the title and message of the one already
     * showing instead of stacking dialogs. It cannot be cancelled by the user, so
     * dismissProgressDialog must be called to close it.
     */
    public void showProgressDialog(String title, String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(BaseActivity.this);
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false case.
     */
    protected boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    public void setmToolbar(Toolbar mToolbar) {
        this.mToolbar = mToolbar;
    }

    /**
     * Logs out only when a Facebook profile is currently loaded; otherwise nothing happens.
     */
    public void callFacebookLogout() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * A null name with the inclusive flag pops every back stack entry, returning to the
     * container's base fragment.
     */
    public void removeAllBackFragments() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    // TODO[ANDROID-C] CHAT RELATED OPERATION
    public void startChatSession() {
        Gson gson = new Gson();
        User mUser = gson.fromJson(CommonHelper.getSharedProfile(BaseActivity.this), User.class);
        final QBUser user = new QBUser();
        user.setEmail(mUser.getEmail());
        user.setFullName(mUser.getName());
        user.setPassword(mUser.getPassword());
        ChatHelper.getInstance().login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                // Saved before onSessionCreated runs, so a later recreateChatSession can use this
                // user.
                SharedPreferencesUtil.saveQbUser(user);
                onSessionCreated(true);
                dismissProgressDialog();

            }

            @Override
            public void onError(QBResponseException e) {
                mChatError = true;
                onSessionCreated(false);
                ProgressDialogFragment.hide(getSupportFragmentManager());
                dismissProgressDialog();
                // The error snackbar is anchored on mToolbar and stored in mSnackbar, which lets
                // retryChat act on it. Its retry button starts the whole login again.
                mSnackbar = ErrorUtils.showSnackbar(mToolbar,
                        R.string.error,
                        e,
                        R.string.retry,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startChatSession();
                            }
                        });
            }
        });
    }
    // endregion //Util method

    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    // TODO[ANDROID-C] ONBACKPRESSED METHOD
    @Override
    public void onBackPressed() {
        // The fragment shown in the container is read again here. Back is refused on
        // FragmentProfile until isProfileComplete returns true.
        mFragmentCurrent = getVisibleFragment();
        if (mFragmentCurrent != null && mFragmentCurrent instanceof FragmentProfile && !isProfileComplete()) {
            mCommonHelper.showAlert(this, getString(R.string.you_must_update_your_profile), getString(R.string.OK));
        } else {
            finishFragmentOrActivity();
            // popBackStack runs asynchronously, so subscribers of this event may still see the
            // previous fragment in the container.
            mEventBus.post(new onBackPressedListener());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    // TODO[ANDROID-C] FULLSCREEN SETTING
    public void setFullscreen() {
        // Above API 10 the system UI flags are used. From KitKat on, immersive sticky also hides
        // the navigation bar, and the bars re-hide after the user swipes them in. Older versions
        // use the window fullscreen flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (isImmersiveAvailable()) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void exitFullscreen() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag that setFullscreen added in
            // one call.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//

    // TODO[ANDROID-C] LIFE CYCLE METHOD
    @Override
    public void onResume() {
        super.onResume();
        // Push broadcasts with the "new-push-event" action are received only between onResume and
        // onPause, while this activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushBroadcastReceiver, new IntentFilter("new-push-event"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushBroadcastReceiver);
    }

    // TODO[ANDROID-C] PRIVATE METHOD

    private void registerQbChatListeners() {
        // The private chat manager can be null when no chat session exists; registration is then
        // skipped.
        QBPrivateChatManager privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        if (privateChatManager != null) {
            privateChatManager.addPrivateChatManagerListener(privateChatManagerListener);
        }
    }

    private void unregisterQbChatListeners() {
        QBPrivateChatManager privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        if (privateChatManager != null) {
            privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the chat manager listener, the connection listener and the receiver, undoing
        // what onCreate, onSessionCreated and onResume added.
        super.onDestroy();
        unregisterQbChatListeners();
        QBChatService.getInstance().removeConnectionListener(chatConnectionListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushBroadcastReceiver);
    }

    /**
     * Receives messages for chats that privateChatManagerListener attached it to. The visible
     * fragment is read before switching threads, and the rest runs on the UI thread through
     * runOnUiThread.
     */
    QBMessageListener<QBPrivateChat> privateChatMessageListener = new QBMessageListener<QBPrivateChat>() {
        @Override
        public void processMessage(final QBPrivateChat privateChat, final QBChatMessage chatMessage) {
            mFragmentCurrent = getVisibleFragment();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A notification is raised when the chat fragment is not in front or the app
                    // is in the background. The sender's name is fetched first, and a failed fetch
                    // means no notification.
                    if (!(mFragmentCurrent instanceof FragmentChat) || ActivityLifecycle.getInstance().isBackground()) {
                        QBUsers.getUser(chatMessage.getSenderId(), new QBEntityCallback<QBUser>() {
                            @Override
                            public void onSuccess(QBUser qbUser, Bundle bundle) {
                                sendNotification(qbUser.getFullName(), chatMessage.getBody(), chatMessage.getBody(), null);
                            }

                            @Override
                            public void onError(QBResponseException e) {
                            }
                        });
                    }
                    // A one-element set, so the unread count is scoped to the dialog the message
                    // belongs to.
                    Set<String> dialogsIds = new HashSet<String>() {{
                        add(chatMessage.getDialogId());
                    }};
                    QBChatService.getTotalUnreadMessagesCount(dialogsIds, new QBEntityCallback<Integer>() {

                        @Override
                        public void onSuccess(Integer total, Bundle params) {
                            // The event carries the dialog's unread count and dialog id. The
                            // notification flag and the NotificationListener then follow the same
                            // rule as checkUnreadChatMessge.
                            mEventBus.post(new NewMessageDataEvent(total, params, chatMessage.getDialogId()));

                            if (total > 0) {
                                mCommonHelper.putShowNotificationChat(BaseActivity.this, true);
                            } else {
                                mCommonHelper.putShowNotificationChat(BaseActivity.this, false);
                            }
                            mEventBus.post(new NotificationListener());
                        }

                        @Override
                        public void onError(QBResponseException responseException) {
                            mEventBus.post(new NotificationListener());
                        }
                    });
                }
            });
        }

        @Override
        public void processError(final QBPrivateChat privateChat, QBChatException error, QBChatMessage originMessage) {

        }
    };

    /**
     * Any broadcast that matches the filter sets the invitation flag and posts
     * NotificationListener; the intent's contents are not read.
     */
    private class PushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCommonHelper.putShowNotificationInvitation(BaseActivity.this, true);
            mEventBus.post(new NotificationListener());
        }
    }

    /**
     * Tapping the notification opens ActivityDashBoard with the message and, when given, the user
     * as extras. CLEAR_TOP with SINGLE_TOP delivers the intent to an existing dashboard instead of
     * stacking a new one.
     */
    private void sendNotification(String title, String text, String message, User mUser) {

        Intent intent = new Intent(this, ActivityDashBoard.class);
        if (mUser != null) {
            intent.putExtra("intent_gcm_user", mUser);
        }
        intent.putExtra("intent_gcm_message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so its extras are replaced by the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * API 21 and later get R.drawable.ic_launcher_lollipop, and earlier versions get
     * R.drawable.ic_launcher.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_lollipop : R.drawable.ic_launcher;
    }

    /**
     * Returns whichever fragment currently sits in R.id.fragment_container, or null when it is
     * empty.
     */
    public Fragment getVisibleFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return currentFragment;
    }

    /**
     * Parses the stored profile and category JSON. It returns false when name, age, city or image
     * is empty. Otherwise it returns true only when some category's selected value equals "Y",
     * ignoring case. For example, with all four fields filled and categories [N, y], the loop
     * stops at the second and returns true; with no category data it returns false.
     */
    public boolean isProfileComplete() {
        User mCurrentUser = new Gson().fromJson(CommonHelper.getSharedProfile(BaseActivity.this), User.class);
        GetUserProfileData mGetUserProfileData = new Gson().fromJson(CommonHelper.getSharedProfileCategory(BaseActivity.this), GetUserProfileData.class);
        boolean isCategorySelected = false;
        if (mCurrentUser.getName().equalsIgnoreCase("") || mCurrentUser.getAge().equalsIgnoreCase("") || mCurrentUser.getCity().equalsIgnoreCase("") || mCurrentUser.getImage().equalsIgnoreCase("")) {
            isCategorySelected = false;
        } else {
            if (mGetUserProfileData != null && mGetUserProfileData.getCategory() != null) {
                List<Category> mCategories = mGetUserProfileData.getCategory();
                for (int i = 0; i < mCategories.size(); i++) {
                    Category mCategory = mCategories.get(i);
                    if (mCategory.getSelected().equalsIgnoreCase("Y")) {
                        isCategorySelected = true;
                        break;
                    }
                }
            }

        }
        return isCategorySelected;
    }

    /**
     * Supplies the view that snackbars attach to; onCreate and showErrorSnackbar both call it.
     */
    protected abstract View getSnackbarAnchorView();
}
