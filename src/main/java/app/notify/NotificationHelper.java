/*
 * Handles incoming push messages: onMessageReceived first runs pending settings work, then routes
 * on the head code to a refresh, a URL launch or a system notification. On the notification path,
 * loadImageAndNotify optionally fetches a large image with Volley and then calls showNotification,
 * which builds the notification and posts it under one fixed id. The enum's single instance keeps
 * the preferences and notification manager that onMessageReceived sets, so showNotification relies
 * on that method having run first.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.splash.SplashActivity;

public enum NotificationHelper {
	INSTANCE;

/**
 * Every notification uses this id, so a new one replaces the previous one instead of stacking.
 */
private static final int NOTIFICATION_ID = 284099;

private SharedPreferences preferences;

/**
 * Static and assigned only in onMessageReceived; showNotification uses it when posting.
 */
private static NotificationManager notificationManager;

/**
 * Created lazily on the first image download and reused for later ones.
 */
private RequestQueue imageQueue;

private final AppUtils appSettings = AppUtils.INSTANCE;
private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

private void loadImageAndNotify(final Context context, final String url, final String title, final String txt, final String oType, final String largeImageUrl) {
	
	// largeImageUrl must be non-null; an empty string skips the download and posts without a
	// picture.
	if (!largeImageUrl.equals("")) {
		// The success and error listeners both end in showNotification, so a failed download still
		// yields a notification, only without the picture.
		Request<Bitmap> imageRequest = new ImageRequest(largeImageUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) { showNotification(context, url, title, txt, oType, bitmap); }
		}, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { showNotification(context, url, title, txt, oType, null); }
                });
        imageRequest.setTag(NotificationHelper.this);        // Tag this request
        // The application context is used so the queue does not hold the calling activity.
        if (imageQueue == null) imageQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageQueue.add(imageRequest);
	}else{
		showNotification(context, url, title, txt, oType, null);
	}
}
private void showNotification(Context context, String url, String title, String txt, String oType, Bitmap largeImage){
	// Below Lollipop the launcher icon serves as the small icon.
	int smallIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
			? R.drawable.ic_launcher :
			R.drawable.prepare_always;
	Intent intent;
	// A non-empty url opens as a view intent; otherwise tapping the notification opens the splash
	// screen.
	if(url != null && !url.equals("")){
		Uri uri = Uri.parse(url);
		intent= new Intent(Intent.ACTION_VIEW, uri);
	}else{
		intent = new Intent().setClass(context, SplashActivity.class);
	}
	intent.putExtra("extranptificationmsg", title);
	// From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
	// there; request code 0 with FLAG_UPDATE_CURRENT makes each message's extras replace the
	// earlier ones.
	PendingIntent contentIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
			? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
			: PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	Bitmap logo = BitmapFactory.decodeResource(context.getResources(), smallIcon);
	// txt is parsed as HTML, so markup in the message shows as styled text.
	final Spanned htmlAsSpanned = Html.fromHtml(txt);

	Notification.Builder mBuilder = new Notification.Builder(context)
			.setContentIntent(contentIntent)
			.setSmallIcon(smallIcon)
			.setLargeIcon(logo)
			.setAutoCancel(true)
			.setSound(sound)
			.setPriority(Notification.PRIORITY_MAX)
			.setContentTitle(title)
			.setStyle(new Notification.BigTextStyle().bigText(htmlAsSpanned))
			.setContentText(htmlAsSpanned);

	// A downloaded image replaces the big-text style with a big-picture style.
	if(largeImage != null)
		mBuilder.setStyle(new Notification.BigPictureStyle()
				.bigPicture(largeImage));
	// From Android O a notification needs a channel; creating a channel that already exists with
	// the same values has no effect.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		String CHANNEL_ID = context.getResources().getString(R.string.ybranchCircu);
		NotificationChannel channel = new NotificationChannel(
				CHANNEL_ID, context.getPackageName(),
				NotificationManager.IMPORTANCE_HIGH);// Important for heads-up notifications

		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
		mBuilder.setChannelId(CHANNEL_ID); // Channel ID
	}
	// Posting happens only when oType is non-empty or no "verTime" value is stored (the 9:99
	// default stands for that); otherwise the built notification is dropped.
	String verTime = preferences.getString("verTime", "9:99");
	if((oType != null && !oType.equals("")) || verTime.equals("9:99"))
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
}
/**
 * Handles an incoming message: runs the action named by {@code head}
 * or shows a notification for it.
 */
public void onMessageReceived(final Context context, String head, String txt, String url, String oType, String largeImageUrl) {
	// Stored on the shared instance for showNotification to read later.
	preferences = PreferenceManager.getDefaultSharedPreferences(context);
	if(appSettings.isUpdatePending(context))
		appSettings.applyUpdate(context);
	if (appSettings.shouldRestoreRemember(context)) {
		boolean remember = (appSettings.getPreferences(context).getInt("isRemember", 0) != 0);
		appSettings.scheduleNotifications(context, remember);
	}
	// A message without head or txt gets only the settings work above.
	if(head != null && txt != null) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		switch (head){
			// "ALA" is accepted but does nothing.
			case "ALA":
				break;
			case "FOR":
				appSettings.refresh(StreetProphe.getAppContext());
				break;
			case "URI":
				// URI and WEB both log the event and act only when isActionAllowed permits it.
				if(appSettings.isActionAllowed(context)) {
					analytics.logEvent(context, "Notification", "Received", head  + " : " + url);
					appSettings.openUrl(context, url);
				}
				break;
			case "WEB":
				if(appSettings.isActionAllowed(context)) {
					analytics.logEvent(context, "Notification", "Received", head  + " : " + url);
					Uri uri = Uri.parse(url);
					// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an activity.
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				break;
			// Any other head becomes the notification title, with txt as its body.
			default:
				analytics.logEvent(context, "Notification", "Received", head);
				loadImageAndNotify(context,url, head, txt, oType, largeImageUrl);
				break;
		}

	}

}
}
