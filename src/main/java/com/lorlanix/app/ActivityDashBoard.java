/*
 * Loads the stored profile, starts location tracking and a chat session, then picks the first
 * screen. A push message picks a screen by type. A first launch or an incomplete profile opens the
 * profile editor over the dashboard; otherwise the dashboard alone is shown. With no stored
 * profile the user is sent to login. Push messages that arrive while the activity runs come
 * through onNewIntent into the same handleGCMCall. Location fixes update static TAGS fields and
 * the current user, and reach the server only after enough movement; the provider is stopped in
 * onDestroy.
 */
package com.lorlanix.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.lorlanix.app.fragment.FragmentChatList;
import com.lorlanix.app.fragment.FragmentDashboard;
import com.lorlanix.app.fragment.FragmentNotificationList;
import com.lorlanix.app.fragment.FragmentProfile;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.listener.DataRefreshEvent;
import com.lorlanix.app.vo.User;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import org.json.JSONObject;

public class ActivityDashBoard extends BaseActivity {

    /**
     * Distance in metres, compared with Location.distanceTo, that the device must move from the
     * last sent position before a new update is sent.
     */
    private final int LOCATION_DISTANCE_CHECK = 200;

    /**
     * Kept so onDestroy can stop updates; it stays null when location was never started.
     */
    private LocationGooglePlayServicesProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);
        // A null result here routes to the login screen further down.
        mCurrentUser = new Gson().fromJson(mCommonHelper.getSharedProfile(ActivityDashBoard.this), User.class);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Location starts only for a stored user. Below Android M the permission comes with the
        // install; on M and up without permission, the answer comes back under REQUEST_INITIAL.
        if (mCurrentUser != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || canAccessLocation()) {
                startLocation();
            } else {
                requestPermissions(PERMS_INITIAL, REQUEST_INITIAL);
            }
        }


        // A chat session is started before any screen is chosen, for every stored user.
        if (mCurrentUser != null) {
            startChatSession();
            if (getIntent().hasExtra("intent_gcm_message")) {
                replaceFragment(new FragmentDashboard(), false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                String message = getIntent().getExtras().getString("intent_gcm_message");
                if (getIntent().hasExtra("intent_gcm_user")) {
                    User mUser = (User) getIntent().getExtras().getSerializable("intent_gcm_user");
                    handleGCMCall(message, mUser);
                } else {
                    handleGCMCall(message, null);
                }
                // Swaps in an empty intent so later reads of getIntent() no longer see the push
                // extras.
                setIntent(new Intent());
            } else {
                // The dashboard goes in first so the profile screen is placed over it.
                if (mCommonHelper.getSharedFirstTimeLaunch(ActivityDashBoard.this)) {
                    replaceFragment(new FragmentDashboard(), false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    replaceFragment(new FragmentProfile(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                } else {

                    if (!isProfileComplete()) {
                        // Nothing is placed in the container until the dialog button is tapped.
                        mCommonHelper.showAlertDialog(ActivityDashBoard.this, getString(R.string.app_name), getString(R.string.please_update_profile), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                replaceFragment(new FragmentDashboard(), false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                replaceFragment(new FragmentProfile(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            }
                        });
                    } else {
                        replaceFragment(new FragmentDashboard(), false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                }
            }
        } else {
            // No stored profile: login replaces this activity, which finishes so back does not
            // return to it.
            Intent mIntent = new Intent(ActivityDashBoard.this, ActivityLogin.class);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    protected View getSnackbarAnchorView() {
        return mToolbar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reloaded so a profile saved since onCreate is the one used.
        mCurrentUser = new Gson().fromJson(mCommonHelper.getSharedProfile(ActivityDashBoard.this), User.class);

        if (intent.hasExtra("intent_gcm_message")) {
            String message = intent.getExtras().getString("intent_gcm_message");
            if (intent.hasExtra("intent_gcm_user")) {
                User mUser = (User) intent.getExtras().getSerializable("intent_gcm_user");
                handleGCMCall(message, mUser);
            } else {
                handleGCMCall(message, null);
            }
        }
    }

    /**
     * Parses the message as JSON and matches notification_type case-insensitively. START_CHAT
     * targets the chat list; INVITATION_RECEIVED and INVITATION_ACCEPTED target the notification
     * list. Other types, or a missing type, change nothing. Any exception, such as malformed JSON,
     * is handled like START_CHAT.
     */
    private void handleGCMCall(String message, User mUser) {
        try {

            JSONObject mJsonObject = new JSONObject(message);
            if (mJsonObject.has("notification_type")) {

                String NOTIFICATION_TYPE = mJsonObject.getString("notification_type");
                // both fields are required; a missing one falls through to the chat list
                mJsonObject.getString("title");
                mJsonObject.getString("message");

                if (NOTIFICATION_TYPE.equalsIgnoreCase("START_CHAT")) {

                    // If the target list is already showing, a DataRefreshEvent is posted instead
                    // of stacking a second copy.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (!(fragment instanceof FragmentChatList)) {
                        replaceFragment(new FragmentChatList(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    } else {
                        mEventBus.post(new DataRefreshEvent());
                    }

                } else if (NOTIFICATION_TYPE.equalsIgnoreCase("INVITATION_RECEIVED") || NOTIFICATION_TYPE.equalsIgnoreCase("INVITATION_ACCEPTED")) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (!(fragment instanceof FragmentNotificationList)) {
                        replaceFragment(new FragmentNotificationList(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    } else {
                        mEventBus.post(new DataRefreshEvent());
                    }
                }
            }

        } catch (Exception e) {
            // Same choice as START_CHAT: open the chat list, or refresh it when it is already on
            // screen.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (!(fragment instanceof FragmentChatList)) {
                replaceFragment(new FragmentChatList(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            } else {
                mEventBus.post(new DataRefreshEvent());
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when location was never started, for example while the permission request is
        // pending.
        if (provider != null) {
            provider.stop();
        }
    }

    /**
     * location service
     */

    public void startLocation() {
        // Each call makes a new provider and overwrites the field, so onDestroy stops only the
        // latest one.
        provider = new LocationGooglePlayServicesProvider();
        // Asks the library to check the device's location settings when it starts.
        provider.setCheckLocationSettings(true);
        SmartLocation smartLocation = new SmartLocation.Builder(ActivityDashBoard.this).logging(true).build();
        smartLocation.location(provider).start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                System.out.println("jordan getLatitude: " + location.getLatitude());
                System.out.println("jordan getLongitude: " + location.getLongitude());

                // Static fields, so other code reads the latest coordinates as strings without a
                // reference to this activity.
                TAGS.CURRENT_LATITUDE = "" + location.getLatitude();
                TAGS.CURRENT_LONGITUDE = "" + location.getLongitude();
                // A fresh User carrying only the id and coordinates, so those are the only fields
                // set on the object sent.
                final User mUser = new User();
                mUser.setLatitude(TAGS.CURRENT_LATITUDE);
                mUser.setLongitude(TAGS.CURRENT_LONGITUDE);
                mCurrentUser.setLatitude(TAGS.CURRENT_LATITUDE);
                mCurrentUser.setLongitude(TAGS.CURRENT_LONGITUDE);
                mUser.setUser_id(mCurrentUser.getUser_id());

                // Distance is measured from the last sent fix, not the last received one. For
                // example, the first fix always sends. A fix 150 m away is skipped; one 250 m away
                // is sent and becomes the new reference, so slow drift still adds up to an update.
                if (TAGS.TAG_LAST_LOCATION == null || TAGS.TAG_LAST_LOCATION.distanceTo(location) >= LOCATION_DISTANCE_CHECK) {
                    TAGS.TAG_LAST_LOCATION = location;
                    new UpdateUserProfile().execute(mUser);
                }
            }
        });
    }

    /**
     * AsyncTask - update the user's location
     */
    private class UpdateUserProfile extends AsyncTask<User, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs the server call off the main thread; only the first User passed is used and no
         * result is returned.
         */
        @Override
        protected Void doInBackground(User... params) {
            mPostParseGet.UpdateUser(new Object(), params[0], "");
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
