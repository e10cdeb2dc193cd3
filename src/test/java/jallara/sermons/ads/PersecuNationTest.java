/*
 * Checks PersecuNation under Robolectric: setUp starts LocalServer and creates the service before
 * every test, and tearDown stops the server after it. Registration tests call register on the
 * singleton, then poll LocalServer's recorded POSTs through registration. Message tests push a
 * RemoteMessage through receive and read the result from the shadow NotificationManager or from
 * the next activity the application started. receive always fills all five data keys, and an empty
 * string marks a value as unused.
 */
package jallara.sermons.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.StreetProphe;
import jallara.sermons.splash.SplashActivity;
import server.LocalServer;

// Device registration with the server stand-in and the push messages FCM hands the service.
@RunWith(RobolectricTestRunner.class)
public class PersecuNationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PersecuNation service;

    @Before
    public void setUp() throws Exception {
        DataRule.install();
        LocalServer.start();
        // create() runs onCreate, so onMessageReceived is called on a service that has completed
        // creation.
        service = Robolectric.buildService(PersecuNation.class).create().get();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // the registration received since the server's first "skip" POSTs
    private String registration(int skip) {
        List<String> posts = LocalServer.posts();
        // skip must not exceed the list size or subList throws; callers pass a size read before
        // registering, so only later posts are scanned.
        for (String post : posts.subList(skip, posts.size())) {
            // The prefix ends in a space, and everything after it is parsed as the JSON body in
            // the registration test.
            if (post.startsWith("/push/api-user/ ")) {
                return post.substring("/push/api-user/ ".length());
            }
        }
        // Null means no matching post yet, which is the condition DataRule.await polls for.
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void receive(String title, String text, String link, String extra, String image) {
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("Title", title).addData("Description", text)
                .addData("Link", link).addData("Extra", extra).addData("BigImg", image).build());
    }

    @Test
    public void registrationPostsTheTokenAndPackageToTheServer() throws Exception {
        // Taking the count first keeps posts made by setUp or earlier activity from matching.
        int before = LocalServer.posts().size();
        PersecuNation.getInstance().register(app);
        // Registration reaches the server asynchronously, so the test waits for the post before
        // parsing it.
        DataRule.await(() -> registration(before) != null);
        JSONObject sent = new JSONObject(registration(before));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, sent.getString("gcm_regid"));
        assertEquals("jallara.sermons", sent.getString("package"));
        // Besides posting, registration stores the same token locally and records appVersion as 1.
        assertEquals(token, AppUtils.INSTANCE.getPreferences(app).getString("registration_id", null));
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app).getInt("appVersion", 0));
    }

    @Test
    public void aDataMessagePostsItsNotificationWithItsPictureThatOpensTheSplash() throws Exception {
        // The image URL points at LocalServer, and the test waits because the notification only
        // appears after the service has handled it.
        receive("News", "<b>Hello</b>", "", "1", "http://127.0.0.1:" + LocalServer.PORT + "/push/img/img_1.jpg");
        DataRule.await(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text arrives as "<b>Hello</b>" but the notification shows "Hello", so the markup is
        // rendered rather than kept as tags.
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // With Extra "1" and an empty Link, tapping the notification starts SplashActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutExtraIsShownOnlyWhileNoDailyVerseTimeIsSet() {
        // While verTime holds "8:0", a message with empty Extra posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "8:0").commit();
        receive("News", "Hello", "http://127.0.0.1/page", "", "");
        assertEquals(0, notifications().size());
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("verTime").commit();
        receive("News", "Hello", "http://127.0.0.1/page", "", "");
        // Once verTime is removed, the same message is shown and its tap opens the Link as the
        // intent data.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Uri.parse("http://127.0.0.1/page"), open.getData());
    }

    @Test
    public void controlMessagesRefreshTheSettingsOrOpenTheirLink() {
        // With natives stored as 1, a FOR message turns admobAdsEnabled back on after it was
        // cleared.
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("natives", 1).commit();
        StreetProphe.admobAdsEnabled = false;
        receive("FOR", "", "", "", "");
        assertTrue(StreetProphe.admobAdsEnabled);

        // WEB and URI both start an ACTION_VIEW activity on their Link at once instead of posting
        // a notification.
        for (String kind : new String[] { "WEB", "URI" }) {
            receive(kind, "", "http://127.0.0.1/" + kind, "", "");
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse("http://127.0.0.1/" + kind), open.getData());
        }
        // None of the three control messages left a notification behind.
        assertEquals(0, notifications().size());
    }
}
