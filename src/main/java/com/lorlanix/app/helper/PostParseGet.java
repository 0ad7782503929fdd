/*
 * Sends form posts to the app server and turns the JSON answers into objects. Each public method
 * collects its fields in insertion order, mostly starting with the user id, and hands them to
 * post. post writes the multipart body, checks the status and parses the answer with Gson into a
 * new object of the given object's class. post resets and then sets isNetError and isOtherError,
 * so callers read them right after the call and before the next call on the same instance.
 */
package com.lorlanix.app.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lorlanix.app.vo.User;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server calls. Each posts its values as multipart form data to TAGS.SERVER_URL, reads
 * the JSON answer into an object of the class it was handed, and returns that object (null when
 * the call failed). isNetError is set when the server can't be reached, isOtherError when it
 * answers with an error status or with something that can't be read. Call it off the main thread.
 */
public class PostParseGet {

    private static final String TAG = PostParseGet.class.getSimpleName();
    private static final String BOUNDARY = "----LorlanixFormBoundary";

    /**
     * Public and reset at the start of every post, so they describe only the last call on this
     * instance.
     */
    public boolean isNetError = false;
    public boolean isOtherError = false;
    /**
     * The context is accepted but not kept.
     */
    public PostParseGet(Context mContext) {
    }

    public <T> T login(T mObject, String email, String password) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("device_id", TAGS.DEVICE_ID);
        return post("api/login", params, null, mObject);
    }

    public <T> T getAllCategory(T mObject, User mUser) {
        return post("api/get_all_category", userParams(mUser), null, mObject);
    }

    public <T> T getUserProfile(T mObject, User mUser) {
        return post("api/get_user_profile", userParams(mUser), null, mObject);
    }

    /**
     * Sends the profile; when User.image holds a path to a file, that file goes with it as the
     * photo.
     */
    public <T> T UpdateUser(T mObject, User mUser, String mStringCategoryId) {
        Map<String, String> params = userParams(mUser);
        params.put("name", mUser.getName());
        params.put("age", mUser.getAge());
        params.put("city", mUser.getCity());
        params.put("gender", mUser.getGender());
        params.put("is_single", mUser.getIsSingle());
        params.put("latitude", mUser.getLatitude());
        params.put("longitude", mUser.getLongitude());
        params.put("device_id", TAGS.DEVICE_ID);
        params.put("category_id", mStringCategoryId);
        // An empty image value sends no file, and a path that does not name an existing regular
        // file is dropped too, so the profile is still sent without a photo.
        File mFile = mUser.getImage().length() > 0 ? new File(mUser.getImage()) : null;
        return post("api/update_user", params, mFile != null && mFile.isFile() ? mFile : null, mObject);
    }

    public <T> T getAllUserByCategory(T mObject, User mUser, String categoryId, String page, String limit) {
        Map<String, String> params = userParams(mUser);
        params.put("category_id", categoryId);
        params.put("page", page);
        params.put("limit", limit);
        return post("api/get_all_user_by_category", params, null, mObject);
    }

    public <T> T sendInvititation(T mObject, User mUser, String toUserId, String categoryId, String status) {
        Map<String, String> params = userParams(mUser);
        params.put("to_user_id", toUserId);
        params.put("category_id", categoryId);
        params.put("status", status);
        return post("api/send_invitation", params, null, mObject);
    }

    public <T> T getNotificationByUser(T mObject, User mUser) {
        return post("api/get_notification_by_user", userParams(mUser), null, mObject);
    }

    public <T> T acceptRejectInvititation(T mObject, User mUser, String invitationId, String status) {
        Map<String, String> params = userParams(mUser);
        params.put("invitation_id", invitationId);
        params.put("status", status);
        return post("api/accept_reject_invitation", params, null, mObject);
    }

    public <T> T userStartChat(T mObject, User mUser, String invitationId, String chatId) {
        Map<String, String> params = userParams(mUser);
        params.put("invitation_id", invitationId);
        params.put("chat_id", chatId);
        return post("api/user_start_chat", params, null, mObject);
    }

    /**
     * A LinkedHashMap keeps put order, so user_id is written first and the other fields follow in
     * the order each method adds them.
     */
    private Map<String, String> userParams(User mUser) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_id", mUser.getUser_id());
        return params;
    }

    @SuppressWarnings("unchecked")
    private <T> T post(String path, Map<String, String> params, File mFile, T mObject) {
        // Both flags are cleared first so that a success after a failure does not report the old
        // error.
        isNetError = false;
        isOtherError = false;
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(TAGS.SERVER_URL + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each field becomes one part: the boundary line, its name header, a blank line,
                // then the value as UTF-8; a null value is sent as an empty part.
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                out.write(String.valueOf(entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            // The file part is named image and is sent as raw bytes under the file's own name.
            if (mFile != null) {
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                        + mFile.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(mFile);
                copy(in, out);
                in.close();
                out.writeBytes("\r\n");
            }
            // The boundary with a trailing -- ends the multipart body, as the form-data format
            // requires.
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.close();
            // Any status other than 200, other 2xx codes included, counts as a server error, not a
            // network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, path + " answered " + connection.getResponseCode());
                isOtherError = true;
                return null;
            }
        } catch (IOException e) {
            Log.w(TAG, path + " failed: " + e);
            // Any IOException up to here, from connecting, writing or reading the photo file, is
            // reported as a network error.
            isNetError = true;
            return null;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            // mObject only supplies the class, and Gson builds a fresh object; an empty body
            // parses to null, which is flagged below.
            T result = (T) new Gson().fromJson(body.toString("UTF-8"), mObject.getClass());
            if (result == null) {
                isOtherError = true;
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, path + " gave an unreadable answer: " + e);
            // A read failure or JSON that does not fit the class counts as an unreadable answer,
            // not a network error.
            isOtherError = true;
            return null;
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
