/*
 * Collects UI and data helpers: alert dialogs, email and date parsing, connectivity and package
 * checks, keyboard hiding, avatar loading, and getters and setters over one private
 * SharedPreferences file named by TAGS.TAG_SHARED_PREFERENCE. Every preference method opens that
 * same file, so each put method is read back by its matching get method, and clearSharedPreference
 * wipes them all at once. Setters use commit(), which writes synchronously before returning.
 * Profile, category, registration-id and string helpers are static, so the push listener can read
 * the profile without creating an instance.
 */
package com.lorlanix.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.vo.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonHelper {


    boolean matchFound = false;
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Shows a titled alert whose single positive button uses the system "yes" label and runs the
     * caller's listener.
     */
    public void showAlertDialog(Activity mActivity, String mTitle, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shows an untitled one-button dialog whose button calls onBackPressed on the activity, so the
     * dialog doubles as a way to leave the screen.
     */
    public void showAlertFinishOk(final Activity mActivity, String message,
                                  String buttonMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setNegativeButton(buttonMessage,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mActivity.onBackPressed();
                    }
                });

        builder.show();
    }

    /**
     * Behaves like showAlertFinishOk, except that the button only dismisses the dialog and leaves
     * the activity open.
     */
    public void showAlert(final Activity mActivity, String message,
                          String buttonMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setNegativeButton(buttonMessage,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    public void showAlertWithTitle(final Activity mActivity, String title, String message,
                                   String buttonMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(buttonMessage,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    public boolean checkEmail(String email) {
        Pattern pattern = Pattern
                .compile("[a-z0-9A-Z\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-z0-9][a-z0-9\\-]{0,64}(\\.[a-z0-9][a-z0-9\\-]{0,25})+");

        Matcher matcher = pattern.matcher(email);
        // The result is also kept in the matchFound field.
        matchFound = matcher.matches();

        return matchFound;

    }

    /**
     * Takes a package name; the lookup throws NameNotFoundException when the package is absent,
     * which maps to false.
     */
    public boolean appInstalledOrNot(String uri, Activity mActivity) {
        PackageManager packageManager = mActivity.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    public boolean check_Internet(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and the method returns false; a network that is
        // still connecting already counts as connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting())
            return true;

        return false;
    }

    @SuppressLint("SimpleDateFormat")
    public Date stringToDate(String mString) {
        // The pattern is day, abbreviated month name and four-digit year, separated by hyphens,
        // with month names in the default locale; unparseable input is logged and null is
        // returned.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = formatter.parse(mString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public Date stringToDateWhole(String mString) {
        SimpleDateFormat formatter;
        // In this pattern the day comes before the month, the same order dateToFormatString
        // writes, so its output parses back here; failures return null.
        formatter = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(mString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public String dateToFormatString(Date mDate) {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");
        return formatter.format(mDate);
    }

    public void hideKeyboard(Activity mActivity) {
        // With nothing focused there is no window token to hide from, so the keyboard is left as
        // is.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the saved profile JSON, or an empty string when none has been stored.
     */
    public static String getSharedProfile(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String mStringProfile = mSharedPreferences.getString(
                "PREF_KEY_PROFILE", "");

        return mStringProfile;

    }

    public void putSharedProfile(Activity mActivity, String mStringProfile) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // commit() blocks until the value is written, so a read right after sees the new profile.
        mSharedPreferences.edit().putString("PREF_KEY_PROFILE", mStringProfile)
                .commit();

    }

    public static String getSharedProfileCategory(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String mStringProfile = mSharedPreferences.getString(
                "PREF_KEY_PROFILE_CATEGORY", "");

        return mStringProfile;


    }

    public void putSharedProfileCategory(Activity mActivity, String mStringProfileCategory) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString("PREF_KEY_PROFILE_CATEGORY", mStringProfileCategory)
                .commit();

    }

    public Boolean getSharedFirstTimeLaunch(Context mActivity) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written or after clearSharedPreference.
        Boolean firstLaunch = mSharedPreferences.getBoolean(
                "PREF_FIRST_LAUNCH", true);

        return firstLaunch;

    }

    public void putSharedProfileFirstTimeLaunch(Activity mActivity, Boolean firstLaunch) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean("PREF_FIRST_LAUNCH", firstLaunch)
                .commit();

    }

    public Boolean getShowNotificationChat(Activity mActivity) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // The chat notification flag is false until it is set.
        Boolean status = mSharedPreferences.getBoolean(
                "PREF_KEY_NOTIFICATION_CHAT", false);

        return status;

    }

    public void putShowNotificationChat(Activity mActivity, Boolean status) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean("PREF_KEY_NOTIFICATION_CHAT", status)
                .commit();

    }

    public Boolean getShowNotificationInvitation(Activity mActivity) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        Boolean status = mSharedPreferences.getBoolean(
                "PREF_KEY_NOTIFICATION_INVITE", false);

        return status;

    }

    public void putShowNotificationInvitation(Activity mActivity, Boolean status) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean("PREF_KEY_NOTIFICATION_INVITE", status)
                .commit();

    }

    public Boolean getShowNotification(Activity mActivity) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // True when either the invitation flag or the chat flag is on; both default to false.
        Boolean status = mSharedPreferences.getBoolean(
                "PREF_KEY_NOTIFICATION_INVITE", false) ||
                mSharedPreferences.getBoolean(
                        "PREF_KEY_NOTIFICATION_CHAT", false);
        return status;

    }

    public void clearSharedPreference(Activity mActivity) {
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Removes every key in this file, including profile, category, push token, notification
        // flags and first-launch flag, which then reads true again.
        mSharedPreferences.edit().clear().commit();

    }

    /**
     * Checks the string should be "NA" instead of null for sending data to API
     */
    public static String checkNullString(String mString) {
        // null, "" and "null" in any case become "NA". Other strings are trimmed and passed
        // through Html.fromHtml, which strips tags and decodes entities; for example, " a &amp; b
        // " becomes "a & b".
        if (mString != null && !mString.equalsIgnoreCase("") && !mString.equalsIgnoreCase("null")) {
            return "" + Html.fromHtml(mString.trim());
        } else {
            return "NA";
        }

    }

    /**
     * Undoes the checkNullString placeholder: null, "NA" or "null" in any case become empty, and
     * other values come back unchanged and untrimmed, so "na" gives "" and " x " stays " x ".
     */
    public static String convertNAToBlank(String mString) {
        if (mString != null && !mString.equalsIgnoreCase("NA") && !mString.equalsIgnoreCase("null")) {
            return mString;
        } else {
            return "";
        }

    }

    public static String getRegistrationId(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Returns the stored push registration token, or an empty string when none has been saved.
        String token = mSharedPreferences.getString(
                "PREF_KEY_GCM_TOKEN", "");
        // check if the registration id is present or not
        if (token.isEmpty()) {
            token = "";
        }
        return token;
    }

    /**
     * An image of "NA" means no photo, so a bundled avatar is picked by gender, with "1" (Male)
     * selecting the male drawable. Other values load as a full URL when they contain the social graph
     * host; otherwise they are treated as a file name under the avatar upload path. Loaded images
     * are cropped to a circle.
     */
    public static void setAvatar(final BaseActivity mActivityBase, User mUser, ImageView mImageView) {
        // getImage and getGender are dereferenced without checks, so both must be non-null here.
        if (mUser.getImage().equalsIgnoreCase("NA")) {
            if (mUser.getGender().equalsIgnoreCase("1")) {

                Glide.with(mActivityBase)
                        .load(R.drawable.ic_avatar_male)
                        .into(mImageView);
            } else {

                Glide.with(mActivityBase)
                        .load(R.drawable.ic_avatar_female)
                        .into(mImageView);

            }
        } else {
            if (mUser.getGender().equalsIgnoreCase("1")) {


                if (mUser.getImage().contains("http://graph.facebook.com")) {
                    Glide.with(mActivityBase)
                            .load(mUser.getImage())
                            .error(R.drawable.ic_avatar_male)
                            .transform(new CircleTransform(mActivityBase))
                            .into(mImageView);
                } else {
                    // A bare file name is joined onto TAGS.SERVER_URL plus "uploads/avatar/";
                    // error() swaps in the gender default if the download fails.
                    Glide.with(mActivityBase)
                            .load(TAGS.SERVER_URL + "uploads/avatar/" + mUser.getImage())
                            .error(R.drawable.ic_avatar_male)
                            .transform(new CircleTransform(mActivityBase))
                            .into(mImageView);
                }
            } else {


                if (mUser.getImage().contains("http://graph.facebook.com")) {
                    Glide.with(mActivityBase)
                            .load(mUser.getImage())
                            .error(R.drawable.ic_avatar_female)
                            .transform(new CircleTransform(mActivityBase))
                            .into(mImageView);
                } else {
                    Glide.with(mActivityBase)
                            .load(TAGS.SERVER_URL + "uploads/avatar/" + mUser.getImage())
                            .error(R.drawable.ic_avatar_female)
                            .transform(new CircleTransform(mActivityBase))
                            .into(mImageView);
                }
            }
        }
    }


}
