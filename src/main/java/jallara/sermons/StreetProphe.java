/*
 * Application class that sets up process-wide state at launch and, when the splash setting is on,
 * shows an app-open ad each time the app returns to the foreground. onCreate stores the
 * application and its context in statics, loads settings in the main process, and registers for
 * activity callbacks and process lifecycle events. onActivityStarted remembers the activity that
 * just started, and onMoveToForeground hands it to the inner AdManager, which shows a cached ad or
 * loads a new one. The public static fields are shared state that other classes read and write.
 */
package jallara.sermons;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;

public class StreetProphe extends Application
		implements
		Application.ActivityLifecycleCallbacks,
        LifecycleObserver {
	public static int sessionCount;
	public static boolean adsEnabled;
	public static boolean notificationsEnabled;
	public static boolean darkModeEnabled;
	public static boolean verseOfDayEnabled;
	public static boolean musicPlaying;
	public static boolean nightMode;
	public static boolean boldFont;
	public static boolean downloadEnabled;
	public static boolean offlineMode;
	public static boolean largeReaderFont;
	public static boolean translationEnabled;
	public static boolean splashEnabled;
	public static boolean adsDisabled;
	public static boolean fullScreenAdReady, splashAdReady;
	public static String key;
	public static boolean initialized;
	public static int retryCount;
	public static boolean admobAdsEnabled, facebookAdsEnabled;
	public static boolean admobAdLoaded, facebookAdLoaded;
	public static int admobRetries, facebookRetries;
	public static int splashState, screenOrientation, chapterOpenCount;
	public static boolean splashShown, appVisible, fromReminder, dailyVerseShown;
	private static StreetProphe application;
	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context appContext;
	public AdManager adManager;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppUtils settings = AppUtils.INSTANCE;
	private Activity currentActivity;
	public static int fontSize;
	public static int lineSpacing;
    public static int nightTheme;
	public static int bookIndex;
	public static int chapterIndex;
	public static int verseIndex;
	public static int tabIndex;
	public static int volumeLevel;
	/**
	 * Stored and returned unchanged by the accessors below; nothing in this class reads it.
	 */
	private int pendingCode;

	/**
	 * Finds this process's name by matching its pid among the running processes; returns null when
	 * the context or service is missing or no entry matches.
	 */
	private String getCurrentProcessName(Context context) {
		if (context == null) return null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == android.os.Process.myPid()) {
					return process.processName;
				}
			}
		}
		return null;
	}
	public static Context getAppContext() { return StreetProphe.appContext; }
	public static StreetProphe getInstance() { return application; }
	public static Locale getLocale() { return Locale.getDefault(); }

	public void setPendingCode(int pendingCode) {
        this.pendingCode = pendingCode;
    }

	public int getPendingCode() {
        return pendingCode;
    }

	/**
	 * Requires splashEnabled to have been true at launch, since adManager is created only then.
	 */
	public void showSplashAdThen(Activity activity, final AdCallback callback) {
		adManager.showAdThen(activity, callback);
	}

	public interface AdCallback {
		void onDone();
	}

	/**
	 * Keeps at most one app-open ad, with flags that stop a second load while one is in flight and
	 * a second show while one is on screen.
	 */
	private class AdManager {
		/**
		 * This initializer reads the static appContext, so onCreate must set it before the manager
		 * is constructed.
		 */
		private final String adUnitId = StreetProphe.appContext.getResources().getString(R.string.jmessenTaste);
		private AppOpenAd appOpenAd = null;
		private boolean splashLoading = false;
		private boolean fullScreenShowing = false;
		private long lastLoadTimeMillis = 0;

		public AdManager(){
			adsDisabled = true;
		}

		private boolean isAdAvailable() {
			// An ad is available only if one is cached and it was loaded less than four hours ago.
			return appOpenAd != null && isLoadedWithinHours(4);
		}
		private void showAd(Activity activity) {
			// Shows with a callback that does nothing; used for foreground events, where no caller
			// waits.
			showAdThen(activity, new AdCallback() {
				@Override
				public void onDone() {}
			});
		}

		private void showAdThen(Activity activity, final AdCallback callback) {
			// While an ad is on screen the call returns without invoking callback.
			if (fullScreenShowing) {
				return;
			}

			// Without a usable ad the caller continues at once, and a load starts for the next
			// time.
			if (!isAdAvailable()) {
				callback.onDone();
				loadAd(activity);
				return;
			}

			appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// After dismissal or a failed show the ad is dropped, so the next show needs a
					// fresh load, and the caller resumes.
					appOpenAd = null;
					fullScreenShowing = false;
					splashAdReady = false;
					callback.onDone();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					appOpenAd = null;
					fullScreenShowing = false;
					callback.onDone();
					splashAdReady = false;
					analytics.logEvent(StreetProphe.appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
				}

				@Override
				public void onAdShowedFullScreenContent() {
					fullScreenAdReady = true;
					splashAdReady = false;
				}
			});

			// Set before show so that a foreground event during display does not start a second
			// ad.
			fullScreenShowing = true;
			appOpenAd.show(activity);
		}

		private void loadAd(final Context context) {
			// Skips when a load is pending or a fresh ad is already cached.
			if (splashLoading || isAdAvailable()) return;

			splashLoading = true;
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.setHttpTimeoutMillis(10000);
			AdRequest adRequest = builder.build();

			AppOpenAd.load(context, adUnitId, adRequest, 1, new AppOpenAd.AppOpenAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					analytics.logEvent(context, "Admob", "Splash", "Error: " + loadAdError.getMessage());
					splashLoading = false;
					// splashAdReady becomes true after a failed load too, so it marks that loading
					// finished, not that an ad exists.
					splashAdReady = true;
				}

				@Override
				public void onAdLoaded(AppOpenAd ad) {
					appOpenAd = ad;
					splashLoading = false;
					splashAdReady = true;
					// The load time feeds the four-hour freshness check.
					lastLoadTimeMillis = (new Date()).getTime();
				}
			});
		}
		private boolean isLoadedWithinHours(long hours) {
			long dateDifference = (new Date()).getTime() - lastLoadTimeMillis;
			// 3600000 ms is one hour, so hours = 4 allows a difference below 14,400,000 ms.
			return dateDifference < (3600000 * hours);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) { }

	@Override
	public void onActivityStarted(Activity activity) {
		// Records the activity only when splash is on and no ad is showing, so the next ad is
		// never shown over an ad's own screen.
		if (splashEnabled && !adManager.fullScreenShowing) {
			currentActivity = activity;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) { }
	@Override
	public void onActivityPaused(Activity activity) { }
	@Override
	public void onActivityStopped(Activity activity) { }
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

	@Override
	public void onCreate() {
		super.onCreate();
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
		StreetProphe.appContext = this.getApplicationContext();
		application = this;
		// From Android P, a WebView in a secondary process needs its own data directory, so the
		// process name is used as the suffix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = getCurrentProcessName(this);
			if (!getPackageName().equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}

		// Settings are initialized and loaded only in the main process, whose name equals the
		// package name.
		if(StreetProphe.appContext.getPackageName().equals(getCurrentProcessName(this))) {
			settings.initialize(StreetProphe.appContext.getApplicationContext());
			settings.loadSettings(StreetProphe.appContext.getApplicationContext());
		}
		// Reads the "splash" int from BiblePreferences, defaulting to a number parsed from a
		// string resource; any nonzero value turns splash on.
		splashEnabled = StreetProphe.appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("splash", Integer.parseInt(getString(R.string.zwcotpKcu))) != 0;
		
		settings.refresh(StreetProphe.appContext);
		
		// The foreground observer and the ad manager exist only when splash is on.
		if(splashEnabled) {
			ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
			adManager = new AdManager();
		}
		
		// Below Android S, reflection sets ViewConfiguration's private sHasPermanentMenuKey to
		// false so the overflow menu shows in the action bar; any reflection failure is ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			} catch (Exception ex) {    }
		}
		
	}

	/**
	 * ProcessLifecycleOwner calls this when the app returns to the foreground; it shows an ad over
	 * the remembered activity, then clears the reference so the activity is not held.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	protected void onMoveToForeground() {
		if(splashEnabled) {
			adManager.showAd(currentActivity);
			currentActivity = null;
		}
	}
}
