/*
 * Checks the toolbar components under Robolectric. BlesseStanda is created directly to read its
 * foreground notification. The buttons in that notification's RemoteViews are clicked to see which
 * action each one sends to MaidenDesired. act runs MaidenDesired on one action string and returns
 * the activity it started, so each mapping from action to screen can be asserted separately.
 * Preferences written before act select the daily verse, or send the action through SplashActivity
 * when the app is marked locked.
 */
package jallara.sermons.cdgiproclam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.esteemdevou.UntakenAppear;
import jallara.sermons.screens.NotesActivity;
import jallara.sermons.splash.SplashActivity;

// The toolbar notification (BlesseStanda), its actions (MaidenDesired) and the settings trampoline (HastedPossess).
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataRule.reset();
    }

    // what the toolbar action opens
    private Intent act(String action) {
        MaidenDesired service = Robolectric.buildIntentService(MaidenDesired.class).create().get();
        // onHandleIntent is called directly, so the activity has already been started when the
        // next line reads it.
        service.onHandleIntent(new Intent(action));
        // getNextStartedActivity removes the intent from the shadow's queue, so each act call
        // returns the activity for its own action.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theToolbarServicePostsItsNotificationWithTheShortcutButtons() {
        BlesseStanda service = Robolectric.buildService(BlesseStanda.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The channel id is the package name followed by ".toolbarService".
        assertEquals(app.getPackageName() + ".toolbarService", notification.getChannelId());
        assertTrue(AppUtils.INSTANCE.getPreferences(app).getBoolean("toolbarRunning", false));
        // Creating BlesseStanda also stops CaptiviIniquit.
        assertEquals(CaptiviIniquit.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Applying the RemoteViews into a real FrameLayout gives views whose clicks fire the
        // notification's pending intents.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        // ids and actions are parallel: index 3, R.id.vsyhbfDefc, must send "Daily".
        int[] ids = { R.id.uinquiMissed, R.id.preadeGaves, R.id.yservicTeachin, R.id.vsyhbfDefc, R.id.htiycTbhad, R.id.tapollFriga };
        String[] actions = { "Bible", "Favorites", "Notes", "Daily", "Random", "Settings" };
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MaidenDesired.class.getName(), started.getComponent().getClassName());
            assertEquals(actions[i], started.getAction());
        }
    }

    @Test
    public void eachToolbarActionOpensItsScreen() {
        // Daily is not in this list; the next test covers it after storing a verse.
        String[] actions = { "Bible", "Favorites", "Notes", "Random", "Settings", "Remember" };
        Class<?>[] screens = { MainActivity.class, UntakenAppear.class, NotesActivity.class, AnotheEntreat.class, SettingsActivity.class, ChapterActivity.class };
        for (int i = 0; i < actions.length; i++) {
            Intent intent = act(actions[i]);
            // The action name is the failure message, so a failing pair names itself.
            assertEquals(actions[i], screens[i].getName(), intent.getComponent().getClassName());
            // Every action is also saved under ExtraData.
            assertEquals(actions[i], AppUtils.INSTANCE.getPreferences(app).getString("ExtraData", null));
        }
    }

    @Test
    public void theDailyActionOpensTheStoredVerseOfTheDay() {
        // The asserts show how the pipe-separated fields are read: the second field "In the
        // beginning" becomes v_text, the third field 43 becomes b_id, and the last field 2 becomes
        // imgBg.
        AppUtils.INSTANCE.getPreferences(app).edit().putString("dailyVerse", "3|In the beginning|43|John|1|1|430|2").commit();
        Intent intent = act("Daily");
        assertEquals(AnotheEntreat.class.getName(), intent.getComponent().getClassName());
        assertEquals(43, intent.getIntExtra("b_id", 0));
        assertEquals("In the beginning", intent.getStringExtra("v_text"));
        assertEquals(2, intent.getIntExtra("imgBg", 0));
        assertEquals("Daily", intent.getStringExtra("npreveMjbf"));
    }

    @Test
    public void aLockedAppTakesTheActionThroughTheSplash() {
        // splash set to 1 together with isActive false marks the app as locked.
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("splash", 1).putBoolean("isActive", false).commit();
        Intent intent = act("Notes");
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The requested action travels to SplashActivity in the "Action" extra.
        assertEquals("Notes", intent.getStringExtra("Action"));
    }

    @Test
    public void theNotificationTrampolineOpensTheSettings() {
        // setup() drives the activity through create, start and resume, and by then it has started
        // SettingsActivity.
        Robolectric.buildActivity(HastedPossess.class).setup();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
