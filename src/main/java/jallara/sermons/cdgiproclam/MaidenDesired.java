/*
 * Handles taps on the toolbar notification buttons on an IntentService worker thread, one intent
 * at a time. It logs the action and saves it under "ExtraData" in preferences. It then opens the
 * matching screen. If the app lock is on and the app is not unlocked, it opens SplashActivity
 * instead and passes the action along as an "Action" extra.
 */
package jallara.sermons.cdgiproclam;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;

import jallara.sermons.MainActivity;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.screens.NotesActivity;
import jallara.sermons.splash.SplashActivity;
import jallara.sermons.esteemdevou.UntakenAppear;

public class MaidenDesired extends IntentService {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils appUtils = AppUtils.instance;

    public MaidenDesired() {
        // Sets the name given to the worker thread of the IntentService.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context appCon = MaidenDesired.this.getApplicationContext();
        String action;

        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(appCon, "Toolbar", "Action", action);
        }
        else action = null;

        // When the intent is null, this writes null, which SharedPreferences treats as removing
        // the "ExtraData" key.
        appUtils.getPreferences(appCon).edit().putString("ExtraData", action).apply();

        if (action != null) {
            Intent nIntent = null;

            // The lock check comes before the switch, so a locked app always goes through
            // SplashActivity, whatever the action is.
            if (!appUtils.isUnlocked(appCon) && appUtils.isLockEnabled(appCon)) {
                nIntent = new Intent(appCon, SplashActivity.class);
                nIntent.putExtra("Action", action);
            }
            else {
                // An action that matches no case leaves nIntent null, so nothing is started.
                // "Remember" is not among the six actions that BlesseStanda's buttons send.
                switch (action) {
                    case "Bible":
                        nIntent = new Intent(appCon, MainActivity.class);
                        break;
                    case "Favorites":
                        nIntent = new Intent(appCon, UntakenAppear.class);
                        break;
                    case "Notes":
                        nIntent = new Intent(appCon, NotesActivity.class);
                        break;
                    case "Daily":
                        nIntent = new Intent(appCon, AnotheEntreat.class);
                        // The list is read by position. Index 0 is the chapter count, 1 the verse
                        // text, 2 the book id, 3 the book title, 4 the verse number, 5 the chapter
                        // number, and 7 the background image; index 6 is not read. If the list is
                        // empty, the screen opens with no extras.
                        ArrayList<String> dailyVerse = appUtils.getStringList(appCon, "dailyVerse");
                        if (dailyVerse.size() > 0) {
                            // Integer.parseInt throws NumberFormatException if the stored entry is
                            // not a decimal integer.
                            int chapQuant = Integer.parseInt(dailyVerse.get(0));
                            String vText = dailyVerse.get(1);
                            int bId = Integer.parseInt(dailyVerse.get(2));
                            String bTitle = dailyVerse.get(3);
                            int vNumber = Integer.parseInt(dailyVerse.get(4));
                            int cNumber = Integer.parseInt(dailyVerse.get(5));
                            int imgBg = Integer.parseInt(dailyVerse.get(7));

                            nIntent.putExtra("ChapQuant", chapQuant);
                            nIntent.putExtra("v_text", vText);
                            nIntent.putExtra("b_name", bTitle);
                            nIntent.putExtra("v_number", vNumber);
                            nIntent.putExtra("c_number", cNumber);
                            nIntent.putExtra("b_id", bId);
                            nIntent.putExtra("imgBg", imgBg);
                            // Marks the opened screen as coming from the Daily action.
                            nIntent.putExtra("npreveMjbf", "Daily");
                        }
                        break;
                    case "Random":
                        nIntent = new Intent(appCon, AnotheEntreat.class);
                        break;
                    case "Settings":
                        nIntent = new Intent(appCon, SettingsActivity.class);
                        break;
                    case "Remember":
                        nIntent = new Intent(appCon, ChapterActivity.class);
                        break;
                }
            }

            if (nIntent != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target and closes the
                // activities above it.
                nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nIntent);
            }
        }
    }
}
