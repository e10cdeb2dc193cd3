/*
 * Shows the settings fragment full-screen under the settings title, with an up arrow in the action
 * bar.
 */
package jallara.sermons.common;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.intro.SettingsFragment;

import jallara.sermons.BaseActivity;
import jallara.sermons.R;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        // getSupportActionBar gives null when the theme has no action bar.
        if (bar != null) {
            bar.setTitle(R.string.label_settings);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and another replace would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
