/*
 * Robolectric tests of which screen SplashActivity opens next and what it records in the
 * BiblePreferences file. Each test writes the preferences the splash reads before it builds the
 * activity, then asks next(app) for the started intent. next is public and static so
 * SplashServerTest can wait on the splash the same way. The last test also starts the
 * application's lifecycle provider, so that the app-open ad path runs.
 */
package jallara.sermons.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bible.db.DataRule;
import jallara.sermons.MainActivity;
import jallara.sermons.StreetProphe;
import jallara.sermons.activities.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Tests count on a fresh state, for instance the timesApp check expects exactly the two
        // launches made in that test.
        DataRule.reset();
    }

    // what the program opens next, as it waits for the database and the app-open ad
    public static Intent next(Application app) {
        Intent next = null;
        // At most 300 steps of 100 ms of fake looper time, 30 seconds in all; if nothing starts,
        // null is returned and the caller's assertion or dereference fails.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off the shadow's queue, so a second call
            // will not see the same start.
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theProgramStartsAtSplashAndGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = next(app);
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The extra keyed npreveMjbf carries "Splash" to tell the home screen where it came from.
        assertEquals("Splash", home.getStringExtra("npreveMjbf"));
    }

    @Test
    public void aSplashCoveredForAWhileGoesHomeWhenItIsBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Pause and resume happen back to back, and the splash still has to reach MainActivity
        // afterwards.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
        assertEquals(MainActivity.class.getName(), next(app).getComponent().getClassName());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void theStartIsCountedAndANotificationsActionIsKeptForHome() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("Action", "Favorites");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Both launches are counted, the one carrying an Action and the plain one.
        assertEquals(2, prefs().getInt("timesApp", 0));
        // The second launch has no Action extra, yet "Favorites" stays in ExtraData, so a plain
        // start must not clear it.
        assertEquals("Favorites", prefs().getString("ExtraData", null));
    }

    @Test
    public void theIntroOpensWhenTheConfigAsksForAMissingPermissionAtMostTwice() {
        // With find set to 1 the config asks for the missing permission: runs 0 and 1 open
        // IntroActivity, and run 2 goes to MainActivity.
        prefs().edit().putInt("find", 1).apply();
        for (int run = 0; run < 3; run++) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = next(RuntimeEnvironment.getApplication());
            String expected = run < 2 ? IntroActivity.class.getName() : MainActivity.class.getName();
            assertEquals(expected, next.getComponent().getClassName());
            // The default true means Perm_Location must be put as false explicitly, on the intro
            // intent and on the home intent alike.
            assertFalse(next.getBooleanExtra("Perm_Location", true));
            assertEquals("Splash", next.getStringExtra("npreveMjbf"));
        }
    }

    @Test
    public void noIntroOnceThePermissionsAreNeverToBeAsked() {
        // state 1 would ask for the permissions, but neverPermissions true makes the splash skip
        // the intro.
        prefs().edit().putInt("state", 1).putBoolean("neverPermissions", true).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), next(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }

    // with splash ads on the app-open ad loads at the first foreground; the stand-in never fills, so
    // showSplashAdThen runs its callback and the splash goes on without waiting out its retries
    @Test
    public void withSplashAdsOnTheSplashGoesHomeAfterTheAppOpenAdsCallback() {
        prefs().edit().putInt("splash", 1).apply();
        // Android starts lifecycle-process's provider with the process; Robolectric creates providers only when asked
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        StreetProphe app = (StreetProphe) RuntimeEnvironment.getApplication();
        // onCreate runs again after the provider is up, so it now reads the splash preference
        // written above and sets the static flags checked next.
        app.onCreate();
        assertTrue(StreetProphe.splashEnabled && StreetProphe.adsDisabled);
        // Cleared so that the splash goes through the ad's callback path rather than finding an ad
        // already marked ready.
        StreetProphe.splashAdReady = false;
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = next(app);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // uptimeMillis is Robolectric's fake clock, moved by next's idleFor steps; under 4000 ms
        // means the home intent came within 40 polls.
        assertTrue(SystemClock.uptimeMillis() - start < 4000);
    }
}
