/*
 * Receives push messages, turns them into a system notification that opens the dashboard, and for
 * typed JSON messages also rebroadcasts the raw payload inside the app. onMessageReceived acts
 * only when a saved user profile with an id exists. It parses the "message" extra, fills the title
 * and text fields, then calls sendNotification and, for JSON carrying notification_type,
 * sendPushMessageBroadcast. The title, text, message and user_id fields are instance state shared
 * with the GetUserProfile task, which reads them when it finishes.
 */
package com.lorlanix.app.gcm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.lorlanix.app.ActivityDashBoard;
import com.lorlanix.app.R;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private static final int NOTIFICATION_ID = 1;
    private String NOTIFICATION_TYPE = "";
    private String title = "";
    private String text = "";
    private String user_id = "";
    private String message = "";

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param  data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        message = data.getString("message");


        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // With no saved profile getSharedProfile returns an empty string, which Gson parses to
        // null, so the checks below drop the message with no notification or broadcast.
        User mCurrentUser = new Gson().fromJson(CommonHelper.getSharedProfile(this), User.class);
        // Stays false for every JSON payload with a notification_type, whatever the type, so those
        // reach sendPushMessageBroadcast; it is set true only for JSON without that key and for
        // plain text, and neither of those is broadcast.
        boolean handleNotifcation = false;
        if (mCurrentUser != null) {
            if (mCurrentUser.getUser_id() != null) {


                try {
                    // A parse failure, or a missing title or message key below (getString throws),
                    // jumps to the catch branch, which then treats the whole raw string as plain
                    // text.
                    JSONObject mJsonObject = new JSONObject(message);
                    if (mJsonObject.has("notification_type")) {
                        this.NOTIFICATION_TYPE = mJsonObject.getString("notification_type");

                        this.title = mJsonObject.getString("title");

                        this.text = mJsonObject.getString("message");
                        if (NOTIFICATION_TYPE.equalsIgnoreCase("START_CHAT")) {
                            handleNotifcation = false;
                        } else if (NOTIFICATION_TYPE.equalsIgnoreCase("INVITATION_RECEIVED")) {
                            handleNotifcation = false;
                        } else if (NOTIFICATION_TYPE.equalsIgnoreCase("INVITATION_ACCEPTED")) {
                            handleNotifcation = false;
                        }
                        // Posted for every typed JSON message; the raw JSON, not just the
                        // extracted text, travels as the intent extra.
                        sendNotification(title, text, message, null);
                    } else {
                        // JSON without notification_type gets neither a notification nor a
                        // broadcast.
                        handleNotifcation = true;


                    }


                } catch (Exception e) {
                    // Not JSON: treat the message as "title:text" plain text
                    if (message.contains(":")) {
                        // Splits at the first colon, so "Hello:World" gives title "Hello" and text
                        // "World"; any later colons stay in the text.
                        this.title = message.substring(0, message.indexOf(":"));

                        this.text = message.substring(message.indexOf(":") + 1);
                    } else {
                        // With no colon, as in "Hi there", the title is empty and the whole string
                        // becomes the text.
                        this.title = "";
                        this.text = message;
                    }
                    handleNotifcation = true;

                    sendNotification(title, text, message, null);
                    e.printStackTrace();
                }

                if (!handleNotifcation) {
                    sendPushMessageBroadcast(message);
                }
            }
        }


    }

    private void sendNotification(String title, String text, String message, User mUser) {

        Intent intent = new Intent(this, ActivityDashBoard.class);
        if (mUser != null) {
            intent.putExtra("intent_gcm_user", mUser);
        }
        intent.putExtra("intent_gcm_message", message);
        // CLEAR_TOP with SINGLE_TOP closes activities above an existing dashboard and hands it
        // this intent through onNewIntent instead of starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // overwrite its extras, so a tap opens with the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 means each new notification replaces the one already shown rather than
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // Devices at Lollipop (API 21) or later get the separate lollipop icon resource.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_lollipop : R.drawable.ic_launcher;
    }

    protected void sendPushMessageBroadcast(String message) {
        // A local broadcast stays inside this process; only receivers registered with
        // LocalBroadcastManager for "new-push-event" get the message extra.
        Intent gcmBroadcastIntent = new Intent("new-push-event");
        gcmBroadcastIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmBroadcastIntent);
    }

    /**
     * Fetches the profile for the user_id field and, on success, reposts the notification with
     * that user attached.
     */
    private class GetUserProfile extends AsyncTask<Void, Void, Void> {

        GetUserProfileData mGetUserProfileData;
        User mUser = new User();
        PostParseGet mPostParseGet;


        @Override
        protected void onPreExecute() {
            mGetUserProfileData = new GetUserProfileData();
            mPostParseGet = new PostParseGet(MyGcmListenerService.this);
            // Runs on the main thread before doInBackground, so the request uses whatever user_id
            // holds when the task is executed.
            mUser.setUser_id(user_id);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mGetUserProfileData = mPostParseGet
                    .getUserProfile(mGetUserProfileData, mUser);
            return null;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(Void result) {

            // A network or other error ends silently with no notification.
            if (mPostParseGet.isNetError || mPostParseGet.isOtherError) {

            } else {
                if (mGetUserProfileData != null) {

                    // Success is compared case-insensitively with "TRUE"; title, text and message
                    // are read from the service fields at completion, so a message received
                    // meanwhile would supply them.
                    if (mGetUserProfileData.getSuccess().equalsIgnoreCase("TRUE")) {
                        User mUser = mGetUserProfileData.getData();
                        sendNotification(title, text, message, mUser);

                    }
                }
            }
            super.onPostExecute(result);

        }
    }
}
