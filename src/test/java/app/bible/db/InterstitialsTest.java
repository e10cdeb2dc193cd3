package app.bible.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jallara.sermons.StreetProphe;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {
    private final AppUtils utils = AppUtils.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();

    SharedPreferences prefs() {
        return utils.getPreferences(context);
    }

    // the first_inter-th chapter opened shows one, then every other_inter-th; none when "inters" is off or bought off
    @Test
    public void anInterstitialsTurnComesAsTheConfigCounts() {
        prefs().edit().putInt("inters", 1).putInt("first_inter", 2).putInt("other_inter", 3).apply();
        StringBuilder turns = new StringBuilder();
        for (int opened = 1; opened <= 5; opened++) {
            StreetProphe.chapterOpenCount = opened;
            turns.append(utils.shouldSkipAd(context) ? '-' : 'x');
        }
        assertEquals("-x--x", turns.toString());
        prefs().edit().putBoolean("isPurchased", true).apply();
        assertEquals(true, utils.shouldSkipAd(context));
        prefs().edit().putBoolean("isPurchased", false).putInt("inters", 0).apply();
        assertEquals(true, utils.shouldSkipAd(context));
    }
}
