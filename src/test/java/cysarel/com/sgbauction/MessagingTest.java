/*
 * Exercises four app paths on the shared AppTest helpers: a push message turned into a
 * notification, the messaging token written to the signed-in user's record, a verification deep
 * link, and the remote-config version prompt. signIn creates a fresh account and writes a pending
 * profile. start opens MainActivity with a VIEW intent after clearing the first-time flag, and
 * dialogText reads whatever dialog is showing. The version test points the sgbauction.remoteconfig
 * property at a temporary file, and dropRemoteConfig clears it after every test so later starts in
 * the same JVM do not read it.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cysarel.com.sgbauction.fcm.SgbAppMessagingService;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.UserActivity;

/** Jobs 16 (verification link), 17 (new-version prompt), 29 (push message) and 30 (messaging token). */
public class MessagingTest extends AppTest {

    /**
     * Gives each test an empty directory that is deleted afterwards; only the version test writes
     * its remote config JSON there.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void dropRemoteConfig() {
        System.clearProperty("sgbauction.remoteconfig");
    }

    /**
     * The e-mail includes System.nanoTime so each call registers a new account instead of
     * colliding with one created earlier.
     */
    private static String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo" + System.nanoTime() + "@example.com", "secret1");
        // Account creation completes asynchronously, so the looper is drained before
        // getCurrentUser, which would otherwise still be null.
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The profile starts as "pending" so the verification test can see State change to
        // "verified"; the phone number is kept without its leading zero, beside the dialing code.
        put("users/" + uid, map("FirstName", "Bo", "LastName", "Dee", "Email", "bo@example.com", "State", "pending",
                "Telephone", map("DialingCode", "27", "PhoneNumber", "821234567")));
        return uid;
    }

    private MainActivity start(String link) {
        // commit writes synchronously, so MainActivity already reads isFirstTime as false during
        // setup and does not divert to the welcome screen.
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        // A null link gives a VIEW intent with no data, which the version test uses as a plain
        // start.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog was shown or the latest one was dismissed, so the contains
        // checks fail as assertions instead of throwing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    @Test
    public void pushMessageBecomesANotificationOpeningMainActivity() {
        SgbAppMessagingService service = Robolectric.buildService(SgbAppMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("imageUrl", "");
        // A data-only message with an empty imageUrl must post nothing.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle push = new Bundle();
        // This bundle carries the notification title and body keys, and exactly one notification
        // is expected from it.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Lot 7 closing");
        push.putString("gcm.n.body", "Ten minutes left");
        service.onMessageReceived(new RemoteMessage(push));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));   // Android posts on a created channel only
        assertEquals("Lot 7 closing", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten minutes left", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredOnlyForASignedInUser() {
        SgbAppMessagingService service = Robolectric.buildService(SgbAppMessagingService.class).create().get();
        // No one is signed in yet, so the token must not be stored, and nothing at all appears
        // under "users".
        service.onNewToken("token-1");
        idle();
        assertNull(value("users"));

        String uid = signIn();
        service.onNewToken("token-2");
        idle();
        assertEquals("token-2", value("users/" + uid + "/appTokenDroid"));
    }

    @Test
    public void verificationLinkVerifiesTheSignedInUser() {
        String uid = signIn();
        // The link's last path segment is the last four characters of the uid; for a uid ending in
        // "k3Qz" the link ends in "/b/k3Qz".
        MainActivity main = start("https://sgbauction.page.link/b/" + uid.substring(uid.length() - 4));
        assertEquals("verified", value("users/" + uid + "/State"));
        assertEquals("verified", value("users/" + uid + "/Verification/State"));
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Appending "0" makes the segment five characters long, so it no longer matches and the
        // mismatch dialog appears.
        start("https://sgbauction.page.link/b/" + uid.substring(uid.length() - 4) + "0");
        assertTrue(dialogText().contains("does not match the current user"));

        // With the same valid link but no signed-in user, the answer is the log-in request.
        SecurityService.getInstance().SignOut();
        start("https://sgbauction.page.link/b/" + uid.substring(uid.length() - 4));
        assertTrue(dialogText().contains("Please log in"));
    }

    @Test
    public void newerRemoteVersionPromptsForTheUpdate() throws Exception {
        start(null);
        assertFalse(dialogText().contains("New App Version"));

        File config = folder.newFile("remoteconfig.json");
        // This version name in the config file must trigger the update prompt that the plain start
        // above did not show.
        Files.write(config.toPath(), "{\"android_version_name\": \"3504\"}".getBytes());
        System.setProperty("sgbauction.remoteconfig", config.getPath());
        start(null);
        assertTrue(dialogText().contains("New App Version"));
    }
}
