/*
 * Runs the splash against LocalServer, which setUp starts and tearDown stops around each test. The
 * first test lets the whole start go on and checks what reached the server, what landed in the
 * preferences and that home still opens. The second calls parseConfig directly on a broken body.
 */
package jallara.sermons.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.MainActivity;
import server.LocalServer;

// The splash's online part: the remote config.
@RunWith(RobolectricTestRunner.class)
public class SplashServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        DataRule.reset();
        prefs = AppUtils.INSTANCE.getPreferences(app);
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void theServersConfigLandsInThePrefsAndTheSplashGoesOnHome() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Up to 200 rounds of idling the main looper plus a real 50 ms sleep, about 10 seconds,
        // ending as soon as "natives" is written; the real sleep lets work outside the main looper
        // progress.
        for (int i = 0; i < 200 && !prefs.contains("natives"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // On failure the message lists every post the server saw; the request goes to the package
        // name plus ".json", with the body after "request=".
        assertTrue(LocalServer.posts().toString(), LocalServer.posts().stream().anyMatch(p -> p.startsWith("/jallara.sermons.json request=")));
        assertEquals(1, prefs.getInt("natives", 0));
        assertEquals(1, prefs.getInt("exits", 0));
        // Each default differs from the expected value (-1 here, true for isPurchased), so a key
        // that was never written fails instead of matching its default.
        assertEquals(0, prefs.getInt("find", -1));
        assertEquals(0, prefs.getInt("state", -1));
        assertEquals(1, prefs.getInt("splash", 0));
        assertEquals(1, prefs.getInt("isRemember", 0));
        assertEquals(1, prefs.getInt("canbuy", 0));
        assertFalse(prefs.getBoolean("isPurchased", true));
        Intent home = SplashActivityTest.next(app);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aMalformedConfigIsIgnored() {
        // Only created, not set up, so the splash doesn't start its own flow while parseConfig
        // gets a JSON body cut off after its first key.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.parseConfig("{\"natives\": ");
        assertFalse(prefs.contains("natives"));
    }
}
