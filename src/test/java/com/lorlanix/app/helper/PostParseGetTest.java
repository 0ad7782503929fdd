/*
 * Tests PostParseGet against the test server that TestSupport controls. One test stops and
 * restarts that server to show how the error flags behave. A failing call returns null and sets
 * isNetError when nothing answers, or isOtherError when the server answers. The next call that
 * succeeds clears both flags. The other test sends a profile update with a photo file and a
 * category list, then a partial update. It reads back the stored fields and the photo bytes that
 * the server serves.
 */
package com.lorlanix.app.helper;

import com.lorlanix.app.AppTestCase;
import com.lorlanix.app.TestSupport;
import com.lorlanix.app.vo.GetAllUserData;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostParseGetTest extends AppTestCase {

    @Test
    public void errorFlagsTellAnUnreachableServerFromABadAnswerAndClearOnTheNextCall() throws Exception {
        PostParseGet postParseGet = new PostParseGet(null);
        // Logging in gives a User whose id the later calls send.
        User user = postParseGet.login(new GetUserProfileData(), "flags@example.com", "pw").getData();

        // With the server stopped nothing answers, which is the case that isNetError marks.
        TestSupport.server().stop();
        try {
            assertNull(postParseGet.getAllCategory(new Object(), user));
            assertTrue(postParseGet.isNetError);
            assertFalse(postParseGet.isOtherError);
        } finally {
            // Restarted in finally, so a failed assertion does not leave the server down for the
            // calls below or for later tests.
            TestSupport.server().listen();
        }

        // The server is up again, so this null comes with isOtherError, and isNetError from the
        // call before is cleared.
        assertNull(postParseGet.getAllUserByCategory(new GetAllUserData(), user, "1", "not a page", "100"));
        assertFalse(postParseGet.isNetError);
        assertTrue(postParseGet.isOtherError);

        // A good call resets both flags, so they only ever describe the latest call.
        assertEquals("TRUE", postParseGet.getUserProfile(new GetUserProfileData(), user).getSuccess());
        assertFalse(postParseGet.isNetError || postParseGet.isOtherError);
    }

    @Test
    public void updateUserSendsThePhotoFileAndEmptyValuesLeaveTheStoredOnes() throws Exception {
        PostParseGet postParseGet = new PostParseGet(null);
        User user = postParseGet.login(new GetUserProfileData(), "photo@example.com", "pw").getData();
        // The photo is sent from a local file path; five known bytes let the served copy be
        // compared exactly.
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        user.setName("Dora");
        user.setCity("Oslo");
        user.setImage(photo.getPath());
        // The list "2,3," marks the second and third categories: index 1 comes back Y, index 0
        // stays N, and index 2 is checked as Y below.
        GetUserProfileData updated = postParseGet.UpdateUser(new GetUserProfileData(), user, "2,3,");
        assertEquals("Y", updated.getCategory().get(1).getSelected());
        assertEquals("N", updated.getCategory().get(0).getSelected());

        // Only the id and a latitude are set; name, city and image stay unset, and the category
        // list passed is empty.
        User location = new User();
        location.setUser_id(user.getUser_id());
        location.setLatitude("59.9");
        User stored = postParseGet.UpdateUser(new GetUserProfileData(), location, "").getData();
        // The empty values left the stored name, categories and image as they were, while the
        // latitude changed.
        assertEquals("Dora", stored.getName());
        assertEquals("59.9", stored.getLatitude());
        assertEquals("Y", postParseGet.getUserProfile(new GetUserProfileData(), user).getCategory().get(2).getSelected());

        // The stored image value is a file name under uploads/avatar/, and the bytes served there
        // must equal those written to the temp file.
        InputStream in = new URL(TAGS.SERVER_URL + "uploads/avatar/" + stored.getImage()).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            served.write(b);
        }
        assertArrayEquals(bytes, served.toByteArray());
    }
}
