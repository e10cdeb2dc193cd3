/*
 * Base activity for the app's screens: onCreate opens the Bible database through initDatabase and
 * publishes the preferences, database and context under several alias fields. initDatabase reads a
 * download flag from preferences, copies it into the application-wide static, and then either
 * starts database initialization or reopens the database. Starting and resuming mark the app
 * active through AppUtils, and pausing clears the splash flag.
 */
package jallara.sermons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;
import app.bible.db.BibleDatabase;

public class BaseActivity extends AppCompatActivity {

	private static BaseActivity sInstance;
	
	public final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	public final AppUtils settings = AppUtils.INSTANCE;
	// the names the screens read the same members under
	public final AnalyticsTracker tracker = analytics, analyticsTracker = analytics;
	public final AppUtils utils = settings, appUtils = settings;
	public SharedPreferences prefs;
	public BibleDatabase verseStore, database, bibleDb;
	public Context context, appContext;

	public SharedPreferences preferences;
	public Context activeContext;
	public boolean downloadEnabled;
	
	/**
	 * Created with new, not by the system, so this instance never runs the activity lifecycle;
	 * synchronized so that only one is made.
	 */
	public static synchronized BaseActivity getInstance() {
		if (null == sInstance) {
			sInstance = new BaseActivity();
		}
		return sInstance;
	}
	
	public SharedPreferences getPreferences(final Context context) {
		return settings.getPreferences(context.getApplicationContext());
	}
	
	public BibleDatabase initDatabase(Context context) {
		if(preferences == null){
			preferences = getPreferences(context);
		}
		// The flag is written both to this field and to the static StreetProphe.downloadEnabled in
		// one step.
		StreetProphe.downloadEnabled = downloadEnabled = preferences.getBoolean("donwardZeruia", false);
		// If getInstance throws, the exception is ignored and database keeps its earlier value
		// (null on first use), so the steps below are skipped.
		try {
			database = BibleDatabase.getInstance(context.getApplicationContext());
		} catch (Exception ignore) { }
		// With downloads off, startInit runs; with downloads on, the database is only reopened if
		// it is closed.
		if(!downloadEnabled && null != database){
			database.startInit();
		}else if (null != database && !database.isOpen()) {
			database.openDatabase();
		}
		return database;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDatabase runs before preferences is assigned here, so on the first call it fills
		// preferences itself.
		initDatabase(this);
		preferences = getPreferences(this);
		activeContext = this;
		prefs = preferences;
		verseStore = bibleDb = database;
		context = appContext = activeContext;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving any screen turns off the static splash flag, which StreetProphe checks before
		// remembering activities and showing app-open ads.
		StreetProphe.splashEnabled = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		settings.setActive(getApplicationContext(), true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		settings.setActive(getApplicationContext(), true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
