/*
 * Robolectric tests of MainActivity: its book grid and tabs, book taps, options menu, exit dialog,
 * the screens it opens from the "ExtraData" preference, and its run counting and prompts. Before
 * each test, setUp installs the database through DataRule and grants the notification permission.
 * The helpers build the activity through setup(), wait with DataRule.await until the grid's
 * adapter holds an expected count, and pop started intents from the application shadow. The
 * assertions check the intents started and the values left in the "BiblePreferences" file, and the
 * other test classes import nextStarted from here.
 */
package jallara.sermons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bible.db.DataRule;
import jallara.sermons.activities.ChaptersActivity;
import jallara.sermons.activities.SubscriptionActivity;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        DataRule.install();
        // Granting POST_NOTIFICATIONS on the application shadow makes the permission checks the
        // activity runs pass in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * The preference file the tests seed before building a screen and read back after acting on
     * it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Pops the next queued start from the application shadow, or null once none is left;
     * aNotificationsScreenLeftInExtraDataOpensOnce relies on that null.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs MainActivity through create, start and resume with an intent that has no "npreveMjbf"
     * extra; theRunsFromTheSplash relies on such a launch leaving numRun unchanged.
     */
    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        return home;
    }

    /**
     * Blocks until the book grid nfirstbLazar holds exactly rows items: 66 for the opening tab, 39
     * and 27 for the other two. A check after a tab change therefore fails if the wrong list is
     * shown.
     */
    static GridView grid(MainActivity home, int rows) {
        GridView grid = home.findViewById(R.id.nfirstbLazar);
        DataRule.await(() -> grid.getAdapter().getCount() == rows);
        return grid;
    }

    /**
     * A horizontal drag at y 100, in three events: down at fromX, a move to the midpoint at 20 ms,
     * and up at toX at 40 ms. A fromX larger than toX drags leftward.
     */
    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void theTabsListAllOldAndNewBooksAndTheLastOneIsRemembered() {
        MainActivity home = home();
        grid(home, 66);
        // The cjustifyDestro tab lists 39 books.
        home.findViewById(R.id.cjustifyDestro).performClick();
        grid(home, 39);
        // The zvesseBondwom tab lists 27 books. Its first item id is 40, the book after the 39th,
        // and the tab's id name is stored as lastTab.
        home.findViewById(R.id.zvesseBondwom).performClick();
        GridView grid = grid(home, 27);
        assertEquals(40, grid.getAdapter().getItemId(0));
        assertEquals("zvesseBondwom", prefs().getString("lastTab", null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ztraditiFatherl).getVisibility());
        // A fresh activity opens on the remembered tab, so its grid again holds 27.
        grid(home(), 27);
    }

    @Test
    public void aSidewaysSwipeMovesToTheNextOrPreviousTab() {
        MainActivity home = home();
        GridView grid = grid(home, 66);
        // Trace: a leftward drag from the 66-book tab moves to the 39-book tab. A rightward drag
        // returns to 66, and another rightward drag from the first tab wraps to the last one, with
        // 27 books.
        swipe(grid, 600, 100);
        grid(home, 39);
        swipe(grid, 100, 600);
        grid(home, 66);
        swipe(grid, 100, 600);
        grid(home, 27);
    }

    @Test
    public void tappingABookOpensItsChapters() {
        MainActivity home = home();
        GridView grid = grid(home, 66);
        // Positions are zero-based while book numbers start at 1. Position 42 is therefore book
        // 43, "John", and that number is also stored as lastBook.
        View cell = grid.getAdapter().getView(42, null, grid);
        grid.performItemClick(cell, 42, grid.getAdapter().getItemId(42));
        Intent chapters = nextStarted();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(43, chapters.getIntExtra("Book", 0));
        assertEquals("John", chapters.getStringExtra("BookName"));
        assertEquals(43, prefs().getInt("lastBook", 0));
    }

    @Test
    public void theMenuOpensEachScreenAndTheNightModeIsKept() {
        MainActivity home = home();
        assertEquals(UntakenAppear.class.getName(), menu(home, R.id.menu_fav).getComponent().getClassName());
        assertEquals(NotesActivity.class.getName(), menu(home, R.id.menu_notes).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), menu(home, R.id.menu_ads).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, menu(home, R.id.menu_more).getAction());
        assertEquals(Intent.ACTION_CHOOSER, menu(home, R.id.menu_share).getAction());
        assertEquals(Intent.ACTION_CHOOSER, menu(home, R.id.menu_feedback).getAction());
        assertEquals(jallara.sermons.activities.HighlightsActivity.class.getName(), menu(home, R.id.menu_high).getComponent().getClassName());
        assertEquals(jallara.sermons.common.SettingsActivity.class.getName(), menu(home, R.id.menu_settings).getComponent().getClassName());
        Intent random = menu(home, R.id.menu_random);
        assertEquals(jallara.sermons.esteemdevou.AnotheEntreat.class.getName(), random.getComponent().getClassName());
        assertEquals("Random", random.getStringExtra("npreveMjbf"));
        assertEquals("Random", menu(home, R.id.menu_daily).getStringExtra("npreveMjbf"));
        // onCreateOptionsMenu runs on a fresh MenuBuilder, so the visibility the activity gives
        // menu_store can be read directly.
        android.view.Menu options = new androidx.appcompat.view.menu.MenuBuilder(home);
        home.onCreateOptionsMenu(options);
        assertFalse(options.findItem(R.id.menu_store).isVisible());
        // Only the stored modType is checked, and it is 2 after one click from an empty preference
        // file.
        menu(home, R.id.menu_night);
        assertEquals(2, prefs().getInt("modType", 0));
    }

    /**
     * Clicks the options item through the activity shadow and returns the intent it started, or
     * null if none.
     */
    static Intent menu(MainActivity home, int id) {
        shadowOf(home).clickMenuItem(id);
        return nextStarted();
    }

    @Test
    public void backAsksBeforeLeavingAndNoStays() {
        MainActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The no button closes the dialog and leaves the activity running. A second back shows a
        // new dialog, whose yes button finishes the activity.
        exit.findViewById(R.id.no).performClick();
        assertTrue(!exit.isShowing() && !home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNotificationsScreenLeftInExtraDataOpensOnce() {
        // Seeded before the activity is built, because the Notes screen starts during setup.
        prefs().edit().putString("ExtraData", "Notes").apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent notes = nextStarted();
        assertNotNull(notes);
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        // The value is reset to an empty string after use, so the pause and resume below start
        // nothing more.
        assertEquals("", prefs().getString("ExtraData", null));
        controller.pause().resume();
        assertNull(nextStarted());
    }

    // the last chapter read, as the reminder notification stores it ("|"-joined: chapters, text, book, name, verse, chapter, number, background)
    @Test
    public void aRememberedChapterLeftInExtraDataOpensTheReaderThere() {
        // Trace of the stored string: the first field, 3, becomes ChapQuant; the third, 43,
        // becomes Book; the fifth, 1, becomes Ver; and the sixth, 2, becomes Chap.
        prefs().edit().putString("ExtraData", "Remember").putString("rememberVerse", "3| |43|John|1|2|430|").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent reader = nextStarted();
        assertEquals(jallara.sermons.activity.ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Remember", reader.getStringExtra("npreveMjbf"));
    }

    /**
     * Text of the latest dialog's message view. It is null when there is no dialog or the latest
     * one is no longer showing, so a prompt dismissed in an earlier run reads as none.
     */
    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // a store app to rate in
    static void installStore() {
        // Adds a resolver entry for the market details intent of this package, so package-manager
        // queries for that intent find an activity.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jallara.sermons"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
    }

    @Test
    public void theRunsFromTheSplashAreCountedWithTheToolPromptOnEvenRunsAndTheRatingOnTheNamedOnes() {
        installStore();
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("npreveMjbf", "Splash");
        // expected[run - 1] is the message for run number run: none on run 1, prompt_tool on run 2
        // and prompt_rate on run 3.
        String[] expected = {null, "prompt_tool", "prompt_rate"};
        for (int run = 1; run <= 3; run++) {
            MainActivity home = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
            // Each launch carrying the "Splash" extra raises numRun by one, so it equals the loop
            // counter.
            assertEquals(run, prefs().getInt("numRun", 0));
            String message = latestMessage();
            // The expected text is looked up as a string resource by name through getIdentifier.
            assertEquals(expected[run - 1] == null ? null : home.getString(
                    home.getResources().getIdentifier(expected[run - 1], "string", home.getPackageName())), message);
            // Dismissed so that the next run's latestMessage sees only a dialog shown by that run.
            if (message != null) ShadowDialog.getLatestDialog().dismiss();
        }
        // A launch without the "Splash" extra leaves numRun at 3.
        home();
        assertEquals(3, prefs().getInt("numRun", 0));
    }

    @Test
    public void theTitleOpensTheRateDialog() {
        MainActivity home = home();
        // Clicking the custom action-bar title qforthAbsent shows the prompt_rate dialog without
        // any run counting.
        home.getSupportActionBar().getCustomView().findViewById(R.id.qforthAbsent).performClick();
        assertEquals(home.getString(R.string.prompt_rate), latestMessage());
    }
}
