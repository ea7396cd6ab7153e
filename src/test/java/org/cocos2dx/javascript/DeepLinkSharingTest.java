/*
 * Checks the sharing calls by the Intents they start. Room codes and game links go out as text,
 * email as a message, and screenshots as a stream behind the file provider, each inside a chooser
 * that chosen() unwraps. Tests call idle() after the DeepLink calls so queued work has run before
 * the started activity is read.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkSharingTest extends AppTest {
    /**
     * The Intent wrapped in the chooser the app started last.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the Intent the chooser offers; the assert fails the test if the app started
        // anything else.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void roomCodeIsSharedOnWhatsAppWithItsShortLink() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp lets the room-code share target it.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        // With true as the fifth argument the share targets com.whatsapp; the next test gets a
        // toast for the same call without that package.
        DeepLink.shareRoomCode("Join", "Play with me", "42", "{\"room\":\"42\"}", true, false);
        idle();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        // The text is the message, a fixed hashtag and an https link with no spaces.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("Play with me #businessclassic https://\\S+"));
    }

    @Test
    public void roomCodeWithoutWhatsAppToastsAndBadJsonSharesNothing() throws Exception {
        DeepLink.shareRoomCode("Join", "Play with me", "42", "{\"room\":\"42\"}", true, false);
        idle();
        // Nothing is installed here, so the same call only shows a toast.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        DeepLink.shareRoomCode("Join", "Play with me", "42", "not json", false, false);
        idle();
        // Unparsable JSON data starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gameLinkIsSharedWithAnyApp() throws Exception {
        DeepLink.shareGameLink("Join", "Play with me", false, false);
        idle();
        Intent send = chosen();
        // No package is set, so the chooser lists any app.
        assertNull(send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Play with me #businessclassic https://"));
    }

    @Test
    public void emailCarriesTheMessageAndTheVersionInItsSubject() {
        Sharing.sendEmail("Help", "body", "a@b.c", "4");
        Intent mail = chosen();
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the title followed by a version string.
        assertEquals("Help v1.4.37", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void screenshotIsSavedAndSharedOnceStorageIsAllowed() throws Exception {
        String path = Sharing.captureScreenshot("shot.jpg");
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(2, in.read(head));
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the screenshot was written as JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);

        Sharing.shareScreenshot(path, "look");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission only the request is started, and no share follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same call starts the share.
        Sharing.shareScreenshot(path, "look");
        Intent share = chosen();
        assertEquals("image/jpeg", share.getType());
        assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's file provider, ending in the file's name.
        assertEquals("content://com.business.board.game.fileprovider/external/" + new File(path).getName(), stream.toString());
        // The read grant lets the chosen app open that URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
