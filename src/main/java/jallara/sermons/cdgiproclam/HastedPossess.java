/*
 * A pass-through screen that applies the saved night mode and logs that settings were opened from
 * the notification. It then launches SettingsActivity. It shows no content of its own.
 */
package jallara.sermons.cdgiproclam;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import jallara.sermons.BaseActivity;
import jallara.sermons.common.SettingsActivity;

public class HastedPossess extends BaseActivity {
    int modType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to MODE_NIGHT_NO when no "modType" value has been stored yet.
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);
        app.bible.db.AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent backIntent = new Intent(this, SettingsActivity.class);
        // With FLAG_ACTIVITY_NO_HISTORY, SettingsActivity is not kept on the back stack once the
        // user leaves it.
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(backIntent);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and does nothing else.
        finish();
    }
}
