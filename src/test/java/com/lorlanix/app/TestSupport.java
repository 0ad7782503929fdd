package com.lorlanix.app;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;
import com.quickblox.core.QBServer;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server once for the whole run and points the app's server setting at it
 * (before any class reads it); waits for background work by idling the main looper.
 */
public final class TestSupport {

    private static StubServer server;
    private static int accounts;

    private TestSupport() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lorlanix.server", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                Assert.assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about a second, so answers that nothing on screen waits for come back. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            idleUntil(() -> true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idleUntil(() -> true);
    }

    /** Makes an account with a complete profile (name, age, city, photo, category 1). */
    public static GetUserProfileData signUp(String name) {
        return signUp(name, "1");
    }

    /** Makes an account with a complete profile in the given category. */
    public static GetUserProfileData signUp(String name, String categoryId) {
        try {
            PostParseGet api = new PostParseGet(null);
            String email = name.toLowerCase() + (++accounts) + "@example.com";
            User user = api.login(new GetUserProfileData(), email, "pw-" + name).getData();
            File photo = File.createTempFile("photo", ".jpg");
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            user.setName(name);
            user.setAge("30");
            user.setCity("paris");
            user.setGender("1");
            user.setIsSingle("0");
            user.setImage(photo.getPath());
            return api.UpdateUser(new GetUserProfileData(), user, categoryId + ",");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the profile as the app does after a sign-in and a profile screen. */
    public static User store(GetUserProfileData profile) {
        RuntimeEnvironment.getApplication().getSharedPreferences(TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_PROFILE", new Gson().toJson(profile.getData()))
                .putString("PREF_KEY_PROFILE_CATEGORY", new Gson().toJson(profile))
                .putBoolean("PREF_FIRST_LAUNCH", false)
                .commit();
        return profile.getData();
    }

    /** Launches the dashboard as a user does and waits for the chat sign-in. */
    public static ActivityController<ActivityDashBoard> launchDashboard() {
        ActivityController<ActivityDashBoard> controller = Robolectric.buildActivity(ActivityDashBoard.class).setup();
        idleUntil(() -> !controller.get().ismChatError());
        return controller;
    }

    /** Another person's chat client: sends a message from one user to another. */
    public static void sendChat(User from, User to, String body) throws Exception {
        JSONObject dialog = QBServer.call("chat/dialog", "user_id", from.getUser_id(), "occupant_id", to.getUser_id());
        QBServer.call("chat/send", "user_id", from.getUser_id(), "dialog_id", dialog.getString("_id"), "body", body);
    }
}
