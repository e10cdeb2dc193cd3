/*
 * Opens the AnotheEntreat screen in its "Random" mode with "natives" set to 2 in BiblePreferences,
 * and checks the URL that the web view R.id.pkidroMany loaded last. setUp installs the test data
 * before the test.
 */
package jallara.sermons.esteemdevou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.R;

@RunWith(RobolectricTestRunner.class)
public class AnotheEntreatAdsTest {

    @Before
    public void setUp() {
        DataRule.install();
    }

    // the random verse's slot, AdMob native first: with the stand-ins it falls back to the web banner
    @Test
    public void theRandomVersesAdSlotEndsAtTheWebBanner() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("natives", 2).apply();
        // The value is written and then AppUtils refreshes from the preferences, so the screen
        // reads "natives" as 2 when it is built.
        AppUtils.INSTANCE.refresh(app);
        Intent intent = new Intent(app, AnotheEntreat.class).putExtra("npreveMjbf", "Random");
        AnotheEntreat random = Robolectric.buildActivity(AnotheEntreat.class, intent).setup().get();
        // Idling runs the posted ad work, so the web view has been given its URL before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = random.findViewById(R.id.pkidroMany);
        assertEquals("http://127.0.0.1:8765/a/jallara.sermons.banner.html", shadowOf(web).getLastLoadedUrl());
    }
}
