/*
 * Robolectric tests of IntroActivity's slides: how many pages its ViewPager holds for a set of
 * Perm_ flags, the button that walks them and then opens home, a slide button starting the
 * platform permission request, and the last slide's dialog storing neverPermissions. intro() seeds
 * "find" and "state" in the preferences before building the activity. slide() finds a page
 * fragment by its "slider-position" argument. After each page change the main looper is idled, so
 * work the pager posts has run before the checks.
 */
package jallara.sermons.activities;

import static jallara.sermons.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jallara.sermons.MainActivity;
import jallara.sermons.R;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    // the intro as the splash opens it, with the config asking for the location ("find" 1), phone state and overlay ("state" 1)
    static IntroActivity intro(boolean permLocation, boolean permState, boolean permOverlay) {
        // Written before the activity is built, so the activity reads them during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                .edit().putInt("find", 1).putInt("state", 1).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("Perm_Location", permLocation).putExtra("Perm_State", permState)
                .putExtra("Perm_Overlay", permOverlay).putExtra("npreveMjbf", "Splash");
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /**
     * Searches only the fragments the manager holds right now, so a page the pager has not yet
     * created is not found. Fails with an AssertionError naming the type.
     */
    static Fragment slide(IntroActivity intro, int type) {
        for (Fragment fragment : intro.getSupportFragmentManager().getFragments()) {
            if (fragment.requireArguments().getInt("slider-position") == type) return fragment;
        }
        throw new AssertionError("no slide " + type);
    }

    @Test
    public void nextWalksTheSlidesOfTheMissingPermissionsAndDoneOpensHome() {
        IntroActivity intro = intro(true, false, false);
        ViewPager pager = intro.findViewById(R.id.vxoyvgChron);
        // With the flags (true, false, false) the pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
        Button next = intro.findViewById(R.id.button);
        // Three clicks move the pager from page 0 to 1, 2 and 3. On page 3 the button shows
        // yconsciFound, and one more click starts MainActivity and finishes the intro.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.yconsciFound), next.getText().toString());
        next.performClick();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("npreveMjbf"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void onlyTheMissingPermissionsGetASlide() {
        ViewPager pager = intro(true, true, false).findViewById(R.id.vxoyvgChron);
        // With (true, true, false) it holds three, one page fewer than with Perm_State false.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void aSlidesButtonAsksForItsPermission() {
        // (false, false, true) leaves Perm_Location false, so the page with type 1 is present and
        // its button requests ACCESS_COARSE_LOCATION.
        IntroActivity intro = intro(false, false, true);
        slide(intro, 1).requireView().findViewById(R.id.mfwcpiJhvoa).performClick();
        // Activity.requestPermissions goes out as a started intent with the platform's
        // REQUEST_PERMISSIONS action, and the shadow records it like any other start.
        Intent request = nextStarted();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
    }

    @Test
    public void theLastSlidesDialogCanStopTheIntroForGood() {
        IntroActivity intro = intro(true, true, true);
        ((ViewPager) intro.findViewById(R.id.vxoyvgChron)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        slide(intro, 6).requireView().findViewById(R.id.mfwcpiJhvoa).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stores neverPermissions as true. The idle after it lets any posted
        // work finish before the read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("neverPermissions", false));
    }
}
