package app.bible.db;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.cdgiproclam.BlesseStanda;
import jallara.sermons.common.SettingsActivity;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.splash.SplashActivity;

public enum AppUtils {
	INSTANCE;

	public static final AppUtils instance = INSTANCE;
	private static final String PREFERENCES = "BiblePreferences";

	private Context appContext;

	public SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	// a list stored in the preferences as one "|"-joined string (empty when nothing is stored)
	public ArrayList<String> getStringList(Context context, String key) {
		String stored = getPreferences(context).getString(key, "");
		ArrayList<String> list = new ArrayList<>();
		if (stored != null && !stored.isEmpty()) {
			list.addAll(Arrays.asList(stored.split("\\|", -1)));
		}
		return list;
	}

	// fades a view in over the given time
	public void animateView(View view, int millis) {
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(millis);
		view.startAnimation(fade);
	}

	public void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	// the daily verse notifications are not scheduled yet
	public boolean needsStartupTask(Context context) {
		return getPreferences(context).getInt("isAlarm", 0) == 0;
	}

	public void runStartupTask(Context context) {
		SharedPreferences prefs = getPreferences(context);
		scheduleNotifications(context, prefs.getInt("isRemember", 0) != 0);
		prefs.edit().putInt("isAlarm", 1).apply();
		new ImageDownloadTask(context).execute();
	}

	// asks once whether to open the settings of the notification toolbar ("tool") or of the verse after a call ("dial");
	// null when the downloaded config turns the prompt off
	public Dialog showPromptDialog(final Context context, String kind) {
		final boolean tool = "tool".equals(kind);
		final SharedPreferences prefs = getPreferences(context);
		if (prefs.getInt(tool ? "tool_prompt" : "call_prompt", 1) == 0) {
			return null;
		}
		final String answered = tool ? "rateMeTool" : "rateMeCall";
		return new AlertDialog.Builder(context, R.style.tstwnhGyhsi)
				.setMessage(tool ? R.string.prompt_tool : R.string.prompt_dial)
				.setPositiveButton(R.string.kseventyMightil, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt(answered, 1).apply();
						context.startActivity(new Intent(context, SettingsActivity.class));
					}
				})
				.setNegativeButton(R.string.ualmightHrqts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt(answered, 1).apply();
					}
				})
				.show();
	}

	// a store app is there to rate the app in
	public boolean canShowPlayDialog(Context context) {
		return new Intent(Intent.ACTION_VIEW, marketUri(context))
				.resolveActivity(context.getPackageManager()) != null;
	}

	// asks for a rating: Rate opens the store page, Later leaves it for another run
	public Dialog showPlayDialog(final Context context, Activity activity) {
		if (activity.isFinishing()) {
			return null;
		}
		return new AlertDialog.Builder(activity, R.style.tstwnhGyhsi)
				.setMessage(R.string.prompt_rate)
				.setPositiveButton(R.string.kseventyMightil, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rateApp(context);
					}
				})
				.setNegativeButton(R.string.ualmightHrqts, null)
				.show();
	}

	// the app's store page; once opened the rating prompt is not shown again
	public void rateApp(Context context) {
		getPreferences(context).edit().putInt("rateMeNow", 1).apply();
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri(context));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}

	private Uri marketUri(Context context) {
		return Uri.parse("market://details?id=" + context.getPackageName());
	}

	// an activity the launcher started again on top of the app's task: finishing it shows the task as it was
	public boolean shouldFinish(Activity activity) {
		Intent intent = activity.getIntent();
		return !activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
				&& Intent.ACTION_MAIN.equals(intent.getAction());
	}

	// leaves a screen for home, telling home which screen it came from
	public void finishScreen(Context context, String source) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("npreveMjbf", source);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public boolean isMiui() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public void setLocale(Locale locale) {
		Locale.setDefault(locale);
		if (appContext != null) {
			Resources resources = appContext.getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.setLocale(locale);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	// keeps the id the server knows this device by
	public void registerDevice(Context context) {
		SharedPreferences prefs = getPreferences(context);
		if (!prefs.contains("deviceId")) {
			prefs.edit().putString("deviceId", getDeviceId(context)).apply();
		}
	}

	public String getDeviceId(Context context) {
		String id = getPreferences(context).getString("deviceId", null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	// what the app sends its server, in base 64
	public String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	// the intro's auto-start and MIUI pages were opened
	public boolean hasChinesePermission(Context context) {
		return getPreferences(context).getInt("chinesePermission", 0) == 1;
	}

	public boolean hasXiaomiPermission(Context context) {
		return getPreferences(context).getInt("xiaomiPermission", 0) == 1;
	}

	// drawing over other apps is granted by the user from Android 6 on
	public boolean needsOverlayPermission(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public Date now() {
		return new Date();
	}

	public String formatTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	// the install referrer is asked for until it is stored
	public boolean shouldTrackReferrer(Context context) {
		return !getPreferences(context).contains("installReferer");
	}

	// the chapter last opened in a book, null when none
	public String getLastChapter(Context context, String bookName) {
		return getPreferences(context).getString("last" + bookName, null);
	}

	public boolean isMainFlagSet(Context context) {
		return getPreferences(context).getBoolean("mainFlag", false);
	}

	public void setMainFlag(Context context, boolean set) {
		getPreferences(context).edit().putBoolean("mainFlag", set).apply();
	}

	// the home screen shortcut is made once for each version of the app
	public int getShortcutVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean canInstallShortcut(Context context) {
		return getPreferences(context).getInt("shortcut", 0) != 0
				&& ShortcutManagerCompat.isRequestPinShortcutSupported(context);
	}

	public void installShortcut(Context context) {
		Intent launch = new Intent(context, SplashActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
				.setShortLabel(context.getString(R.string.app_name))
				.setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
				.setIntent(launch)
				.build();
		if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
			getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
		}
	}

	// ads load only while they are not bought off and the device is online
	public boolean canLoadAds(Context context) {
		return !getPreferences(context).getBoolean("isPurchased", false) && isOnline(context);
	}

	// the web banner may open its links in new windows only when a browser can show them
	public boolean allowPopupWindows(Context context) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		return browse.resolveActivity(context.getPackageManager()) != null;
	}

	public void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}

	public boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// a Facebook app is there to share to (and to serve Audience Network ads)
	public boolean isFacebookAvailable(Context context) {
		return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
				|| isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
	}

	public boolean isInstagramAvailable(Context context) {
		return isPackageInstalled(context, "com.instagram.android");
	}

	// the banner source the downloaded config names: 0 none, 1 Audience Network native, 2 AdMob native, 3 web banner, 4 AdMob banner
	public int getAdProvider(Context context) {
		return getPreferences(context).getInt("natives", 0);
	}

	// 1: AdMob shows a native ad, otherwise its banner
	public int getNativeAdMode(Context context) {
		return getPreferences(context).getInt("nat", 0);
	}

	// fills an AdMob native ad view (layout ids ad_headline, ad_body, ad_call_to_action); showBody: the body text is shown too
	public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showBody) {
		TextView headline = adView.findViewById(R.id.ad_headline);
		TextView body = adView.findViewById(R.id.ad_body);
		Button action = adView.findViewById(R.id.ad_call_to_action);
		headline.setText(nativeAd.getHeadline());
		adView.setHeadlineView(headline);
		if (showBody && nativeAd.getBody() != null) {
			body.setText(nativeAd.getBody());
			body.setVisibility(View.VISIBLE);
		} else {
			body.setVisibility(View.GONE);
		}
		adView.setBodyView(body);
		if (nativeAd.getCallToAction() != null) {
			action.setText(nativeAd.getCallToAction());
			action.setVisibility(View.VISIBLE);
		} else {
			action.setVisibility(View.INVISIBLE);
		}
		adView.setCallToActionView(action);
		adView.setNativeAd(nativeAd);
	}

	// a banner as wide as the screen, in dp
	public AdSize getAdSize(Context context, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
	}

	// starts AdMob and loads its interstitial
	public void initMobileAds(Context context) {
		MobileAds.initialize(context);
		AdmobInterstitialManager.INSTANCE.loadAd(context, context.getString(R.string.admob_interstitial_id));
	}

	// starts Audience Network and loads its interstitial
	public void initFacebookAds(Context context) {
		AudienceNetworkAds.initialize(context);
		FacebookInterstitialManager.INSTANCE.loadAd(context);
	}

	// an interstitial from AdMob, else from Audience Network, unless this turn is skipped
	public void showInterstitial(Context context, AppCompatActivity activity) {
		if (StreetProphe.admobAdsEnabled) {
			if (AdmobInterstitialManager.INSTANCE.showAd(context, activity) || shouldSkipAd(context)) {
				return;
			}
		}
		if (StreetProphe.facebookAdsEnabled) {
			FacebookInterstitialManager.INSTANCE.showAd(context);
		}
	}

	// interstitials show at the first_inter-th chapter opened, then at every other_inter-th; none when the config
	// turns them off ("inters" 0) or they are bought off
	public boolean shouldSkipAd(Context context) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs.getBoolean("isPurchased", false) || prefs.getInt("inters", 0) == 0) {
			return true;
		}
		int first = Math.max(1, prefs.getInt("first_inter", 1));
		int every = Math.max(1, prefs.getInt("other_inter", 1));
		int opened = StreetProphe.chapterOpenCount;
		return opened < first || (opened - first) % every != 0;
	}

	public void onAdSkipped(Context context, String label) {
		AnalyticsTracker.INSTANCE.logEvent(context, "Interstitial", "Skipped", label);
	}

	// the "tap again to stop" hint is shown the first three times speech starts
	public boolean shouldShowSpeechHint(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int shown = prefs.getInt("speechHints", 0);
		if (shown >= 3) {
			return false;
		}
		prefs.edit().putInt("speechHints", shown + 1).apply();
		return true;
	}

	// the screen's density: the text size dialog scales its sizes by it
	public float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public int pxToDp(Context context, int px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	// the status bar's height in px
	public int getBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	// the verse picture's background: a place in R.array.verse_backgrounds
	public int getRandomBackground(Context context) {
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
		int count = backgrounds.length();
		backgrounds.recycle();
		return new Random().nextInt(count);
	}

	// the downloaded picture of that background (img_<n>.nomedia), else its plain colour
	public Drawable getBackgroundDrawable(Context context, int background) {
		Bitmap picture = loadBackgroundBitmap(getBackgroundPath(context, background));
		if (picture != null) {
			return new BitmapDrawable(context.getResources(), picture);
		}
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
		int color = backgrounds.getColor(Math.abs(background) % backgrounds.length(), 0);
		backgrounds.recycle();
		return new ColorDrawable(color);
	}

	// the verse text size in sp: larger with the room the screen leaves (level), smaller as the text grows longer
	public float getTextSize(int level, String text) {
		int length = text == null ? 0 : text.length();
		float size = 16f + level / 2f;
		if (length > 120) {
			size = size * (float) Math.sqrt(120f / length);
		}
		return Math.max(14f, size);
	}

	// a picture of the view as it is drawn (null while it has no size)
	public Bitmap getBitmapFromView(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// saves the picture to the gallery for sharing, with the app's name written in a corner when watermarked;
	// name and suffix name the file; recycle: the picture is freed once saved. Null when it cannot be saved.
	public Uri saveShareImage(Context context, Bitmap bitmap, boolean watermarked, String title, String text, String name, String suffix, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		Bitmap picture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (watermarked) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(picture.getHeight() / 40f);
			paint.setTextAlign(Paint.Align.RIGHT);
			new Canvas(picture).drawText(context.getString(R.string.app_name),
					picture.getWidth() - paint.getTextSize(), picture.getHeight() - paint.getTextSize(), paint);
		}
		String saved = null;
		try {
			saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), picture, name + suffix, title + "\n" + text);
		} catch (RuntimeException ignored) {
		}
		picture.recycle();
		if (recycle) {
			bitmap.recycle();
		}
		return saved == null ? null : Uri.parse(saved);
	}

	// leaving the verse of the day opened from its notification goes on to the home screen
	public void onLeaveScreen(Context context, String screen) {
		AnalyticsTracker.INSTANCE.logEvent(context, screen, "Back", "Home");
		Intent home = new Intent(context, MainActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(home);
	}

	// whether a screen of the app is in use
	public void setActive(Context context, boolean active) {
		getPreferences(context).edit().putBoolean("isActive", active).apply();
	}

	// the text key every screen passes to decrypt
	public void loadSettings(Context context) {
		StreetProphe.key = getPreferences(context).getString("mwonderfZjnuv", "DEFAULT");
	}

	// both ad networks are on while the stored config shows ads (a banner source "natives" or interstitials "inters"),
	// unless the ads are bought off: each slot falls back from one network to the other, and reads itself which
	// comes first (getAdProvider) and whether AdMob shows a native ad or a banner (getNativeAdMode, "nat")
	public void refresh(Context context) {
		SharedPreferences prefs = getPreferences(context);
		boolean ads = !prefs.getBoolean("isPurchased", false) && (prefs.getInt("natives", 0) != 0 || prefs.getInt("inters", 0) != 0);
		StreetProphe.admobAdsEnabled = ads;
		StreetProphe.facebookAdsEnabled = ads;
	}

	// the highlight colours by name; a verse's mark is its colour's place here plus one (0 = unmarked)
	private static final String[] MARK_COLORS = { "dczsjtCalamit", "spxqhiSpears", "onakednAmazem", "kzbrcpVztd",
			"ssureIzsvj", "zadonikaDeadly", "tbpfdgTrust", "eexceediAlway", "ybabyloObtaine", "hliliesHypoc" };

	// the mark stored for a highlight colour name
	public int getResourceId(String colorName) {
		return Arrays.asList(MARK_COLORS).indexOf(colorName) + 1;
	}

	// the highlight colour name of a stored mark (1..10)
	public String getColorResId(int mark) {
		return MARK_COLORS[mark - 1];
	}

	// the colour value of a colour resource given by name
	public int resolveColor(Context context, String colorName) {
		int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
		return ContextCompat.getColor(context, id);
	}

	// fades a row's background from one colour to another (flag: the caller's daily flag, same fade for all)
	public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int flag) {
		if (view == null) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setBackgroundColor((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	// the row view at a list position (header included), also when it is scrolled out of sight
	public View getViewAt(int position, ListView list) {
		int first = list.getFirstVisiblePosition();
		if (position >= first && position < first + list.getChildCount()) {
			return list.getChildAt(position - first);
		}
		return list.getAdapter().getView(position, null, list);
	}

	// a snackbar on the screen's root view; length "LONG" or "SHORT" (kind: the caller's message group, all shown alike)
	public void showMessage(Context context, View root, String message, String length, int kind) {
		if (root == null) {
			return;
		}
		Snackbar.make(root, message, "LONG".equals(length)
				? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
	}

	// the text a verse is shared with: "FB" is the quote of a link post, "WA" and "Other" carry the store link
	public String buildShareText(Context context, String channel, String book, String chapter, String verse, String text) {
		String reference = book + " " + chapter + ":" + verse;
		if ("FB".equals(channel)) {
			return "\"" + text + "\" " + reference;
		}
		String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName()
				+ "&referrer=utm_source%3Dapp%26utm_medium%3D" + channel.toLowerCase(Locale.US) + "%26utm_term%3D" + context.getPackageName();
		if ("WA".equals(channel)) {
			return "*" + reference + "*\n" + text + "\n\n" + link;
		}
		return reference + "\n" + text + "\n\n" + link;
	}

	public boolean isWhatsAppInstalled(Context context) {
		return isPackageInstalled(context, "com.whatsapp");
	}

	// opens the verse on the picture screen, from where it is shared as an image
	public void shareVerseImage(Context context, String source, int chapterCount, String text, String book, String verseNumber, int chapter, int bookId, int background) {
		Intent intent = new Intent(context, AnotheEntreat.class);
		intent.putExtra("npreveMjbf", source);
		intent.putExtra("v_text", text);
		intent.putExtra("b_name", book);
		intent.putExtra("v_number", Integer.parseInt(verseNumber));
		intent.putExtra("c_number", chapter);
		intent.putExtra("b_id", bookId);
		intent.putExtra("ChapQuant", chapterCount);
		intent.putExtra("imgBg", background);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// opens the reader at a verse; daily 1 when it is the verse of the day, source names the calling screen
	public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String source) {
		Intent intent = new Intent(context, ChapterActivity.class);
		intent.putExtra("Book", bookId);
		intent.putExtra("Chap", chapter);
		intent.putExtra("Ver", verse);
		intent.putExtra("ChapQuant", chapterCount);
		intent.putExtra("BookName", bookName);
		intent.putExtra("Daily", daily);
		intent.putExtra("npreveMjbf", source);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// the status bar in the app's dark primary colour
	public void applyWindowStyle(Context context, Window window) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
		}
	}

	// the text size the user chose, as a font scale of the screen's resources
	public void applyFontScale(Context context, Configuration configuration, float scale) {
		configuration.fontScale = scale;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		context.getResources().updateConfiguration(configuration, metrics);
	}

	// whether the downloaded config turns on the store ("str") or video ("vid") page
	public boolean isFeatureEnabled(Context context, String feature) {
		return getPreferences(context).getInt("str".equals(feature) ? "store" : "video", 0) != 0;
	}

	// opens the store ("str") or video ("vid") page of the app's server
	public void openFeature(Context context, String feature) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				context.getString(R.string.hewosmFirstl) + feature + "/" + context.getPackageName() + ".html"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}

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

	// the phone makers' screens where an app is allowed to start by itself
	public final List<Intent> autostartIntents = Arrays.asList(
			autostartIntent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
			autostartIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
			autostartIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
			autostartIntent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
			autostartIntent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
			autostartIntent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
			autostartIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
			autostartIntent("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

	private static Intent autostartIntent(String packageName, String className) {
		return new Intent().setComponent(new ComponentName(packageName, className));
	}

	// a permission request of a settings or intro page, with the app's texts and dialog theme
	public pub.devrel.easypermissions.PermissionRequest buildPermissionRequest(Context context, Fragment host, int requestCode, String permission) {
		return new pub.devrel.easypermissions.PermissionRequest.Builder(host, requestCode, permission)
				.setRationale(context.getString(R.string.rsoughtReceiv))
				.setPositiveButtonText(context.getString(R.string.kseventyMightil))
				.setNegativeButtonText(context.getString(R.string.ualmightHrqts))
				.setTheme(R.style.tstwnhGyhsi)
				.build();
	}

	// true when the app may already draw over other apps; else opens the system page for it, whose result comes back to the fragment
	public boolean requestOverlayPermission(Context context, Fragment host) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
			return true;
		}
		host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName())), 45);
		return false;
	}

	// the toolbar is a notification: its switch is hidden when the app may not post notifications
	public boolean shouldHideToolbar(Context context) {
		return !NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public boolean isToolbarEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", true);
	}

	public void setToolbarEnabled(Context context, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
	}

	public void setToolbarRunning(Context context, boolean running) {
		getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
	}

	// starts the toolbar notification service (a running one only posts its notification again)
	public void startToolbarService(Context context) {
		ContextCompat.startForegroundService(context,
				new Intent(context, BlesseStanda.class));
	}

	// the time of day ("H:M") of the daily verse until the user picks one
	public String getDefaultVerseTime() {
		return "8:00";
	}

	// "en us x sfg" -> "En Us X Sfg"
	public String formatLabel(String label) {
		StringBuilder words = new StringBuilder();
		for (String word : label.trim().split("\\s+")) {
			if (word.isEmpty()) continue;
			if (words.length() > 0) words.append(' ');
			words.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
		}
		return words.toString();
	}

	// the broadcast an alarm sends: action is the request code ("1" daily verse, "3" reading reminder)
	private PendingIntent alarmIntent(Context context, String receiver, int action, int flags) {
		Intent intent = new Intent(String.valueOf(action))
				.setClassName(context.getPackageName(), context.getPackageName() + "." + receiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, action, intent, flags);
	}

	private static long repeatInterval(String repeat) {
		switch (repeat) {
			case "half": return AlarmManager.INTERVAL_HALF_DAY;
			case "day": return AlarmManager.INTERVAL_DAY;
			case "2days": return 2 * AlarmManager.INTERVAL_DAY;
			case "week": return 7 * AlarmManager.INTERVAL_DAY;
			case "2weeks": return 14 * AlarmManager.INTERVAL_DAY;
			default: return 0; // "never"
		}
	}

	// (re)sets the repeating alarm of a receiver at the time "H:M", or cancels it for "never"; save keeps the time
	// under timeKey and the frequency beside it (verTime -> verFreq) in the settings
	public void setAlarm(String time, Context context, String repeat, String receiver, int action, String timeKey, boolean save) {
		String[] parts = time.split(":");
		int hour = Integer.parseInt(parts[0].trim());
		int minute = Integer.parseInt(parts[1].trim());
		if (save) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(timeKey, hour + ":" + minute)
					.putString(timeKey.replace("Time", "Freq"), repeat).apply();
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = alarmIntent(context, receiver, action, PendingIntent.FLAG_UPDATE_CURRENT);
		alarms.cancel(alarm);
		long interval = repeatInterval(repeat);
		if (interval == 0) {
			alarm.cancel();
			return;
		}
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), interval, alarm);
	}

	// the "continue reading" reminder (a day from now), unless keepPending and one is already waiting
	public void scheduleReminder(Context context, boolean keepPending) {
		if (keepPending && hasPendingNotification(context)) {
			return;
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				alarmIntent(context, "kwnfvsuck.BullockBlemi", 3, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	// whether a reading reminder is waiting to be sent
	public boolean hasPendingNotification(Context context) {
		return alarmIntent(context, "kwnfvsuck.BullockBlemi", 3, PendingIntent.FLAG_NO_CREATE) != null;
	}

	public void clearPendingNotification(Context context) {
		PendingIntent alarm = alarmIntent(context, "kwnfvsuck.BullockBlemi", 3, PendingIntent.FLAG_NO_CREATE);
		if (alarm != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
			alarm.cancel();
		}
	}

	public boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	// the daily verse alarm at the saved time and frequency (kept if already set), and the reading reminder when remember is on
	public void scheduleNotifications(Context context, boolean remember) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (alarmIntent(context, "kwnfvsuck.BullockBlemi", 1, PendingIntent.FLAG_NO_CREATE) == null) {
			setAlarm(settings.getString("verTime", getDefaultVerseTime()), context, settings.getString("verFreq", "day"), "kwnfvsuck.BullockBlemi", 1, "verTime", false);
		}
		if (remember && settings.getBoolean("pref_remember", true)) {
			scheduleReminder(context, true);
		}
	}

	// after a push: the reminder is set again when it was lost
	public boolean shouldRestoreRemember(Context context) {
		return isNotificationEnabled(context) && !hasPendingNotification(context);
	}

	public boolean isInitialized(Context context) {
		return appContext != null;
	}

	// the database and its verses of the day are not installed yet
	public boolean isUpdatePending(Context context) {
		return !getPreferences(context).getBoolean("isUpgraded", false);
	}

	public void applyUpdate(Context context) {
		BibleDatabase.getInstance(context.getApplicationContext()).startInit();
	}

	// a push may open a page of the maker's unless the user paid to remove the ads
	public boolean isActionAllowed(Context context) {
		return !getPreferences(context).getBoolean("isPurchased", false);
	}

	// the toolbar's buttons go through the splash screen when the app is not open and shows a splash
	public boolean isUnlocked(Context context) {
		return getPreferences(context).getBoolean("isActive", false);
	}

	public boolean isLockEnabled(Context context) {
		return getPreferences(context).getInt("splash", 0) != 0;
	}

	// a string resource looked up by its name
	public String getLocalizedString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	// the small icon of the reminder: the app's own icon
	public int getNotificationIcon() {
		return StreetProphe.getAppContext().getApplicationInfo().icon;
	}

	public String getAppName() {
		Context context = StreetProphe.getAppContext();
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	// the Android version of the device
	public String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getCountry(Context context) {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = phone == null ? null : phone.getNetworkCountryIso();
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		return country.toUpperCase(Locale.US);
	}

	private PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	// the store the app was installed from
	public String getSource(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return installer == null ? "" : installer;
	}

	// 1 when the social app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome
	public int getSocialLink(int network, Context context) {
		String[] packages = { "com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp", "com.android.chrome" };
		try {
			context.getPackageManager().getPackageInfo(packages[network - 1], 0);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	// an id made once for this install
	public String getUid(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).apply();
		}
		return uid;
	}

	public boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.contains("sdk");
	}

	// ---- background pictures (downloaded by ImageDownloadTask as img_<n>.nomedia)

	// what the image requests send the server: this install's id
	public String getRequestKey() {
		return getUid(StreetProphe.getAppContext());
	}

	// the picture is one of the app's own drawables
	public boolean hasBundledImage(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
	}

	// a file of the app's private files
	public boolean fileExists(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	public int randomInt(int min, int max) {
		return new Random().nextInt(max - min + 1) + min;
	}

	public String getBackgroundPath(Context context, int background) {
		return context.getFileStreamPath("img_" + background + ".nomedia").getAbsolutePath();
	}

	// the picture of a background path, or none when it was not downloaded
	public Bitmap loadBackgroundBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
