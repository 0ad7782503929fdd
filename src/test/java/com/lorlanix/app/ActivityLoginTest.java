/*
 * Tests of the sign-in screen against the stub server. Each test types an email and a password,
 * taps sign in, then reads the started activity, the newest alert and the stored profile. A new
 * email creates the account and opens the dashboard, a wrong password keeps the user on the
 * screen, and malformed input is stopped before any request.
 */
package com.lorlanix.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLoginTest extends AppTestCase {

    private static ActivityLogin signIn(String email, String password) {
        // Each call sets up a fresh ActivityLogin, so repeated calls in one test check separate
        // screens.
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);
        ((EditText) activity.findViewById(R.id.activity_login_edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login_edittext_password)).setText(password);
        activity.findViewById(R.id.activity_login_textview_sign_in).performClick();
        return activity;
    }

    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aNewEmailMakesTheAccountStoresTheProfileAndOpensTheDashboard() {
        final ActivityLogin activity = signIn("ann@example.com", "secret");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDashBoard.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        User stored = new Gson().fromJson(CommonHelper.getSharedProfile(activity), User.class);
        assertEquals("ann@example.com", stored.getEmail());
        assertEquals("secret", stored.getPassword());
        // For a fresh account, the stored QuickBlox id equals the app's user id.
        assertEquals(stored.getUser_id(), stored.getQuickbloxId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheScreen() {
        PostParseGet server = new PostParseGet(null);
        // This first sign-in creates bob's account with "right", so the later attempt meets an
        // existing account with another password.
        server.login(new GetUserProfileData(), "bob@example.com", "right");
        final ActivityLogin activity = signIn("bob@example.com", "wrong");
        // The progress dialog is an alert too: wait for the server's message.
        TestSupport.idleUntil(() -> "Wrong password for bob@example.com".equals(latestAlert()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The empty string shows that no profile was stored.
        assertEquals("", CommonHelper.getSharedProfile(activity));
    }

    @Test
    public void aMalformedOrEmptyEntryGetsTheAlertAndNeverReachesTheServer() {
        // "carol@example" has no dot in its domain and is rejected on the device.
        ActivityLogin activity = signIn("carol@example", "secret");
        assertEquals(activity.getString(R.string.please_enter_valid_email), latestAlert());
        signIn("", "secret");
        assertEquals(activity.getString(R.string.please_enter_valid_email), latestAlert());
        signIn("carol@example.com", "");
        assertEquals(activity.getString(R.string.please_enter_password), latestAlert());

        // Had any attempt above reached the server, this account would already exist; "Account
        // created" shows that none did.
        GetUserProfileData answer = new PostParseGet(null).login(new GetUserProfileData(), "carol@example", "secret");
        assertEquals("Account created", answer.getMsg());
    }
}
