/*
 * Robolectric tests of ChapterActivity's ads while a local server serves the web banner. They
 * cover the URL the banner WebView loads for each "natives" value, the retry counts of the two
 * interstitial loaders, which chapter opens are interstitial turns, and when the ad slot is
 * hidden. reader() seeds the config, makes AppUtils reread it, opens Genesis 1 and idles the main
 * looper so posted ad work has run. The counters and flags on StreetProphe are static and shared
 * by every reader opened, so the tests reset the counters they check first.
 */
package jallara.sermons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityAdsTest {

    @Before
    public void setUp() throws Exception {
        // The server starts before each test and stops after it, so every reader can reach the
        // banner page.
        DataRule.install();
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    // the stored config as the splash leaves it, read as the app reads it at its start; then the reader of Genesis 1
    static ChapterActivity reader(int natives) {
        // inters is always 1 here, and natives is the only value that varies between readers.
        prefs().edit().putInt("natives", natives).putInt("inters", 1).apply();
        AppUtils.INSTANCE.refresh(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis")
                .putExtra("npreveMjbf", "Chap");
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    static String banner(ChapterActivity reader) {
        WebView web = reader.findViewById(R.id.pkidroMany);
        // getLastLoadedUrl is null when nothing was loaded into the WebView, which is what the
        // hidden-slot test checks.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void eachBannerSourceFallsBackToTheServersWebBanner() throws Exception {
        String url = "http://127.0.0.1:8765/a/jallara.sermons.banner.html";
        // Each natives value from 1 to 4 loads the same page from the local server, and both ad
        // flags stay enabled.
        for (int natives = 1; natives <= 4; natives++) {
            assertEquals("natives " + natives, url, banner(reader(natives)));
            assertEquals(true, StreetProphe.admobAdsEnabled && StreetProphe.facebookAdsEnabled);
        }
        // The page is also fetched directly: a 200 status and a body with at least one '<'.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertEquals(true, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<"));
        }
    }

    // the reader starts both networks' interstitials: they retry as their managers say and, with the stand-ins, never fill
    @Test
    public void theReaderLoadsTheInterstitialsWhichRetryAndNeverFill() {
        // Static counters, so they are reset before the reader opens in order to count only its
        // retries.
        StreetProphe.admobRetries = 0;
        StreetProphe.facebookRetries = 0;
        reader(2);
        // One loader's counter ends at four and the other's at three, and neither sets its loaded
        // flag.
        assertEquals(4, StreetProphe.admobRetries);
        assertEquals(3, StreetProphe.facebookRetries);
        assertEquals(false, StreetProphe.admobAdLoaded || StreetProphe.facebookAdLoaded);
    }

    // an interstitial's turn is the first_inter-th chapter opened, then every other_inter-th: the others skip it
    @Test
    public void anInterstitialsTurnComesAsTheConfigCounts() {
        prefs().edit().putInt("first_inter", 2).putInt("other_inter", 3).apply();
        AnalyticsTracker.INSTANCE.initFirebase(RuntimeEnvironment.getApplication());
        // The open count is static, so it is reset to make the first reader of the loop open
        // number 1.
        StreetProphe.chapterOpenCount = 0;
        StringBuilder turns = new StringBuilder();
        for (int opened = 1; opened <= 5; opened++) {
            // The log is cleared before each open, so only that open's entries are searched.
            ShadowLog.clear();
            reader(2);
            // An open that logs a message starting with "Interstitial" under this tag gives '-',
            // and any other gives 'x'. With first_inter 2 and other_inter 3 the 'x' opens are 2
            // and 2 + 3 = 5, hence "-x--x".
            turns.append(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("Interstitial")) ? '-' : 'x');
        }
        assertEquals("-x--x", turns.toString());
    }

    @Test
    public void theAdSlotIsHiddenWhenTheAdsAreBoughtOffOrTurnedOff() {
        // isPurchased true turns both ad flags off, hides emezvnCanno and loads no banner.
        prefs().edit().putBoolean("isPurchased", true).apply();
        ChapterActivity reader = reader(1);
        assertEquals(false, StreetProphe.admobAdsEnabled || StreetProphe.facebookAdsEnabled);
        assertEquals(View.GONE, reader.findViewById(R.id.emezvnCanno).getVisibility());
        assertNull(banner(reader));
        // isPurchased is cleared so that this reader shows noBanner's effect alone, which also
        // hides the slot with no banner.
        prefs().edit().putBoolean("isPurchased", false).putBoolean("noBanner", true).apply();
        reader = reader(1);
        assertEquals(View.GONE, reader.findViewById(R.id.emezvnCanno).getVisibility());
        assertNull(banner(reader));
        prefs().edit().putBoolean("noBanner", false).apply();
        // With natives 0 the slot is gone even though both preferences are off.
        assertEquals(View.GONE, reader(0).findViewById(R.id.emezvnCanno).getVisibility());
    }
}
