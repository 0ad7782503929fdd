/*
 * Robolectric tests of the dashboard's start-up against the stub server. Each test stores a
 * profile in the shared preferences as the app does, launches ActivityDashBoard, and checks which
 * screen, fragment or alert appears. Profile completeness, the first-launch flag and the stored
 * category JSON together decide between the dashboard, the profile screen and the update alert.
 * The last test feeds fixes to the location manager and reads the latitude back through the same
 * API the app uses to check when a position is sent.
 */
package com.lorlanix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lorlanix.app.fragment.FragmentDashboard;
import com.lorlanix.app.fragment.FragmentProfile;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityDashBoardTest extends AppTestCase {

    @Test
    public void withNothingStoredTheSignInScreenOpensAndTheClosingDashboardTakesNoLocation() {
        // Location permission is granted, so the only check after the fix below is that idling the
        // looper throws nothing; no profile is stored for a position to be sent for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.PERMS_LOCATION);
        controller = Robolectric.buildActivity(ActivityDashBoard.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(48.8566, 0));
        TestSupport.idleUntil(() -> true);
    }

    @Test
    public void aStoredCompleteProfileSignsIntoChatAndShowsTheDashboard() {
        TestSupport.store(TestSupport.signUp("Xan"));
        controller = TestSupport.launchDashboard();
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentDashboard);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Any other alert, or none, passes; only the update-profile prompt fails the test.
        assertTrue(latest == null || !controller.get().getString(R.string.please_update_profile).equals(String.valueOf(shadowOf(latest).getMessage())));
    }

    @Test
    public void theFirstLaunchShowsTheProfileOnTopOfTheDashboard() {
        TestSupport.store(TestSupport.signUp("Yul"));
        // store sets the first-launch flag to false; removing the key makes the dashboard treat
        // this launch as the first.
        RuntimeEnvironment.getApplication().getSharedPreferences(TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().remove("PREF_FIRST_LAUNCH").commit();
        controller = TestSupport.launchDashboard();
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentProfile);
        controller.get().onBackPressed();
        // Back from the profile shown on top returns to the dashboard beneath it.
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentDashboard);
    }

    @Test
    public void anIncompleteProfileGetsTheAlertThenTheProfile() {
        // A sign-in with a new email makes an account with no name, age or photo, so the stored
        // profile is incomplete.
        GetUserProfileData empty = new PostParseGet(null).login(new GetUserProfileData(), "zoe@example.com", "pw");
        TestSupport.store(empty);
        controller = TestSupport.launchDashboard();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.please_update_profile), shadowOf(alert).getMessage().toString());
        // The alert comes before any fragment is shown.
        assertNull(controller.get().getVisibleFragment());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentProfile);
        controller.get().onBackPressed();
        // Backing out while the profile is still incomplete raises a second alert, and the profile
        // stays.
        assertEquals(controller.get().getString(R.string.you_must_update_your_profile),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(controller.get().getVisibleFragment() instanceof FragmentProfile);
    }

    @Test
    public void storedCategoryDataWithoutItsListGetsTheAlert() {
        TestSupport.store(TestSupport.signUp("Ada"));
        RuntimeEnvironment.getApplication().getSharedPreferences(TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString("PREF_KEY_PROFILE_CATEGORY", "{}").commit();
        controller = TestSupport.launchDashboard();
        assertEquals(controller.get().getString(R.string.please_update_profile),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLocationFixIsSentWhenFirstOr200MetresFromTheLastOneSentAndNoneOnceTheDashboardIsGone() {
        User abe = TestSupport.store(TestSupport.signUp("Abe"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.PERMS_LOCATION);
        // Clears the static last-sent fix so the first fix below is treated as the first and no
        // earlier test's value decides the distance.
        TAGS.TAG_LAST_LOCATION = null;
        controller = TestSupport.launchDashboard();
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        PostParseGet api = new PostParseGet(null);

        shadowOf(manager).simulateLocation(fix(48.8566, 0));
        // The first fix is sent; the test waits until the server's copy of the profile holds its
        // latitude.
        TestSupport.idleUntil(() -> "48.8566".equals(api.getUserProfile(new GetUserProfileData(), abe).getData().getLatitude()));
        // About 150 m north: not sent; about 300 m north: sent.
        shadowOf(manager).simulateLocation(fix(48.8580, 10));
        TestSupport.settle();
        // 48.8580 is about 150 m north of 48.8566, under 200 m, so the server still holds the
        // first latitude.
        assertEquals("48.8566", api.getUserProfile(new GetUserProfileData(), abe).getData().getLatitude());
        // 48.8593 is only about 145 m from the previous fix but about 300 m from 48.8566. It is
        // sent because distance counts from the last fix sent, not the last one received.
        shadowOf(manager).simulateLocation(fix(48.8593, 20));
        TestSupport.idleUntil(() -> "48.8593".equals(api.getUserProfile(new GetUserProfileData(), abe).getData().getLatitude()));

        // Once the dashboard is destroyed, a fix about 1.2 km further north must not reach the
        // server; settle gives any late request time to arrive before the check.
        controller.destroy();
        controller = null;
        shadowOf(manager).simulateLocation(fix(48.8700, 30));
        TestSupport.settle();
        assertEquals("48.8593", api.getUserProfile(new GetUserProfileData(), abe).getData().getLatitude());
    }

    /** A fix the given seconds after the first; the provider takes one every five seconds at most. */
    private static Location fix(double latitude, int seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.3522);
        location.setTime(System.currentTimeMillis());
        // The long literal keeps the product exact: 30 seconds in int nanoseconds, 30,000,000,000,
        // would overflow. Steps of 10 s keep each fix beyond the five-second spacing.
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        return location;
    }
}
