/*
 * Tests three paths through the profile screen. The first is a first launch that opens on the
 * profile and completes it with a camera photo and a category. The second is an update, after a
 * failed fetch, whose gallery pick resolves to no file path. The third is a camera tap that waits
 * for permissions. MediaScanner is registered under the media authority before each test, so
 * camera and gallery addresses are answered inside the test.
 */
package com.lorlanix.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.R;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.helper.PostParseGet;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentProfileTest extends AppTestCase {

    /**
     * Sets a field's text directly on the screen the shared controller shows.
     */
    private void type(int id, String text) {
        ((EditText) controller.get().findViewById(id)).setText(text);
    }

    /**
     * The device's media scanner, which Android asks to scan the camera's file:// address for an
     * app that targets API 23: it gives back the scanned file's own address.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns no cursor, so a lookup of a media address finds no file path, which the second
         * test relies on.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUpMediaScanner() {
        // Registered before each test under MediaStore.AUTHORITY, so media addresses resolve to
        // this provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Taps the photo and picks "Take from Camera"; returns the newest started intent. */
    private Intent takePhoto() {
        // Item 0 of the photo dialog is the camera; reading the next started activity also removes
        // it from the queue.
        controller.get().findViewById(R.id.fragment_profile_imageview_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void anUpdateWithPhotoAndCategoryReachesTheServerAndClosesTheFirstTimeProfile() throws Exception {
        // Logs in the server's cal account and removes the first-launch flag, so the dashboard
        // opens on the profile to be completed without any navigation.
        User cal = TestSupport.store(new PostParseGet(null).login(new GetUserProfileData(), "cal@example.com", "pw"));
        RuntimeEnvironment.getApplication().getSharedPreferences(TAGS.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().remove("PREF_FIRST_LAUNCH").commit();
        // The permissions are granted up front, so the camera tap opens the camera at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.PERMS_INITIAL);
        controller = TestSupport.launchDashboard();
        RecyclerView categories = (RecyclerView) controller.get().findViewById(R.id.fragment_profile_recycler_view);
        // Categories load asynchronously, so the test waits for all four rows before one is
        // picked.
        TestSupport.idleUntil(() -> categories.getChildCount() == 4);

        type(R.id.fragment_profile_edittext_username, "Cal");
        type(R.id.fragment_profile_edittext_age, "41");
        // City is still empty, so the update is refused with the enter-a-value alert and nothing
        // is sent.
        controller.get().findViewById(R.id.fragment_profile_textview_update).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.please_enter_value), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        type(R.id.fragment_profile_edittext_city, "lyon");
        controller.get().findViewById(R.id.fragment_profile_edittext_gender).performClick();
        // Gender item 1 is what the server later stores as "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = takePhoto();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes three bytes to the path passed as EXTRA_OUTPUT, so the returned photo exists as a
        // file.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{7, 8, 9});
        // The result carries an empty intent, so the app has to use the path it chose itself.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        categories.getChildAt(1).findViewById(R.id.row_profile_category_image).performClick();
        // The check mark appearing confirms that the tap selected category 1.
        TestSupport.idleUntil(() -> categories.getChildAt(1).findViewById(R.id.row_profile_category_image_check).isShown());
        controller.get().findViewById(R.id.fragment_profile_textview_update).performClick();
        // A first-time profile returns to the dashboard after a successful update.
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentDashboard);
        assertTrue(controller.get().isProfileComplete());

        GetUserProfileData stored = new PostParseGet(null).getUserProfile(new GetUserProfileData(), cal);
        assertEquals("Cal", stored.getData().getName());
        assertEquals("lyon", stored.getData().getCity());
        assertEquals("1", stored.getData().getGender());
        assertNotEquals("", stored.getData().getImage());
        // Only the tapped category is stored as selected: index 1 is "Y" and index 0 is "N".
        assertEquals("Y", stored.getCategory().get(1).getSelected());
        assertEquals("N", stored.getCategory().get(0).getSelected());
    }

    @Test
    public void anUpdateAfterAFailedFetchWithAPickThatHasNoFilePathReachesTheServer() throws Exception {
        User eve = TestSupport.store(TestSupport.signUp("Eve"));
        String photo = eve.getImage();
        controller = TestSupport.launchDashboard();
        // Stopping the server makes opening the profile fail with the internet error alert; the
        // server listens again before the update.
        TestSupport.server().stop();
        controller.get().findViewById(R.id.fragment_dashboard_fab_edit_profile).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && controller.get().getString(R.string.error_internet)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        TestSupport.server().listen();

        // The media provider here answers a query with no cursor, as a cloud pick may.
        controller.get().findViewById(R.id.fragment_profile_imageview_image).performClick();
        // Item 1 of the photo dialog is the gallery. The picked content address has no file path
        // to find, because query gives no cursor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(controller.get()).getNextStartedActivity();
        shadowOf(controller.get()).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/5")));
        type(R.id.fragment_profile_edittext_username, "Eve");
        type(R.id.fragment_profile_edittext_age, "33");
        type(R.id.fragment_profile_edittext_city, "oslo");
        controller.get().findViewById(R.id.fragment_profile_textview_update).performClick();
        // The update still succeeds, and the stored image stays the one from sign-up, so a pick
        // with no path leaves the photo unchanged.
        TestSupport.idleUntil(() -> controller.get().getString(R.string.profile_updated_successfully)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        GetUserProfileData stored = new PostParseGet(null).getUserProfile(new GetUserProfileData(), eve);
        assertEquals("oslo", stored.getData().getCity());
        assertEquals(photo, stored.getData().getImage());
    }

    @Test
    public void thePermissionEventOpensTheCamera() {
        TestSupport.store(TestSupport.signUp("Dee"));
        controller = TestSupport.launchDashboard();
        controller.get().findViewById(R.id.fragment_dashboard_fab_edit_profile).performClick();
        TestSupport.idleUntil(() -> controller.get().getVisibleFragment() instanceof FragmentProfile);
        // Without the permissions, the photo tap starts something other than the camera.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Delivering the grant for the initial request opens the camera with no further tap.
        controller.get().onRequestPermissionsResult(BaseActivity.REQUEST_INITIAL, BaseActivity.PERMS_INITIAL,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }
}
