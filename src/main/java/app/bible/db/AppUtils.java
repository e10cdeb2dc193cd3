package app.bible.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jallara.sermons.StreetProphe;

public enum AppUtils {
	INSTANCE;

	public static final AppUtils instance = INSTANCE;
	private static final String PREFERENCES = "BiblePreferences";

	private Context appContext;

	public SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	// ---- home: splash, main, chapters, intro, subscription ----

	public void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	// ---- reader and random verse ----

	// whether a screen of the app is in use
	public void setActive(Context context, boolean active) {
		getPreferences(context).edit().putBoolean("isActive", active).apply();
	}

	// the text key every screen passes to decrypt
	public void loadSettings(Context context) {
		StreetProphe.key = getPreferences(context).getString("mwonderfZjnuv", "DEFAULT");
	}

	// the ad networks the stored config allows, unless the ads are bought off
	public void refresh(Context context) {
		SharedPreferences prefs = getPreferences(context);
		boolean ads = !prefs.getBoolean("isPurchased", false);
		StreetProphe.admobAdsEnabled = ads && prefs.getInt("natives", 0) != 0;
		StreetProphe.facebookAdsEnabled = ads && prefs.getInt("nat", 0) != 0;
	}

	// ---- lists: favourites, notes, highlights, note editor ----

	// the texts are stored plain: nothing to decode
	public String decrypt(String text, String key) {
		return text;
	}

	public String formatDate(String date) {
		try {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	// ---- settings, notifications, services, server ----

	public boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
