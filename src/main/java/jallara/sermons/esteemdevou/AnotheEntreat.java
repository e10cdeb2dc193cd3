/*
 * Displays one verse over a background image and lets the user share the screen as an image, draw
 * another random verse, or open the verse's chapter, while an ad area under it is filled. The
 * verse comes from intent extras, from verseStore.getDailyBlessing when the screen is opened as
 * "Random" or with no extras, or from the saved instance state after recreation. Once the ad
 * container is laid out, a posted runnable picks the verse text size and the ad layouts from its
 * height. The Facebook native, AdMob native and AdMob banner loaders hand over to each other and
 * share the adAttempts counter, and a web banner takes over once that counter passes
 * maxAdAttempts. Lifecycle callbacks pause, resume and release whichever ad objects were created.
 */
package jallara.sermons.esteemdevou;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.MainActivity;
import jallara.sermons.BaseActivity;
import jallara.sermons.cdgiproclam.WearinCitie;

/**
 * Implements EasyPermissions.PermissionCallbacks so that results forwarded from
 * onRequestPermissionsResult come back to onPermissionsGranted or onPermissionsDenied, each of
 * which starts a share.
 */
public class AnotheEntreat extends BaseActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Shows the quoted verse; its text and size are set only when the posted layout runnable runs,
	 * and tapping it opens the chapter.
	 */
	private WearinCitie verseTextView;
	private TextView titleTextView;
    private int bookId;
	private String bookName;
	private int chapterNumber;
	private int verseNumber;
	private String verseText;
	private ArrayList<String> verseList;
	private String verseTitle;
	private int chapterCount;
	/**
	 * Set to this in onCreate so the click listeners can pass the activity to
	 * appUtils.openChapter.
	 */
	private AppCompatActivity activity;
	/**
	 * Background id from appUtils.getRandomBackground or the "imgBg" extra; kept in the saved
	 * state so a recreated screen shows the same background.
	 */
	private int bgImage;
	private RelativeLayout rootLayout;
	/**
	 * Read from the "fontSize" preference in onCreate; onResume turns it into a font scale.
	 */
	private int fontSize;
	/**
	 * Value of the "npreveMjbf" extra: "Random" draws a verse from verseStore, "Daily" marks the
	 * daily verse as shown and triggers appUtils.onLeaveScreen on back. It is also passed on to
	 * openChapter.
	 */
	private String sourceTag;
	/**
	 * Level handed to appUtils.getTextSize; starts at 15, is replaced from the container-height
	 * table, and is reused when a new random verse is shown.
	 */
	private int textSizeLevel;
	/**
	 * Layouts inflated for the AdMob native ad and the Facebook ad item; an ad that arrives before
	 * the layout runnable runs uses the defaults set in onCreate.
	 */
	private int adLayoutRes;
	private int adItemLayoutRes;
	private AdView admobBanner;
	/**
	 * True below Lollipop, where the fnxgu_genzq layout is used and the background button gets the
	 * ic_low_image icon.
	 */
	private boolean isOldSdk;
	private WebView webBanner;
	/**
	 * Set when the web banner reports a loading error and cleared when a page starts, so
	 * onPageFinished can hide a banner whose page failed.
	 */
	private boolean pageFailed;
	private LinearLayout adContainer;
	/**
	 * Holds the runnable last posted to adContainer, either the banner-sizing one or the text-size
	 * one from onCreate; onPause and onDestroy remove only the one held here.
	 */
	private Runnable adRefreshTask;
	private NativeAdLayout facebookNativeLayout;
	private LinearLayout facebookAdView;
	private NativeAdView admobAdView;
	// Ad sources are tried in turn; once the attempts run out the web banner is shown instead
	private int adAttempts = 1;
	/**
	 * With adAttempts starting at 1, the loaders go ahead while the count is at most 6; after six
	 * counted failures the next call loads the web banner.
	 */
	private final int maxAdAttempts = 6;
	private MediaView adIconView;
	private MediaView adMediaView;
	/**
	 * Native ad currently shown, kept so it can be destroyed when a newer one arrives and in
	 * onDestroy.
	 */
	private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
	private NativeAdListener facebookAdListener;
	private NativeAd facebookNativeAd;
	/**
	 * True when the verse came from verseStore rather than the extras; only then does the
	 * background button also draw a new verse. Saved as "isRandom".
	 */
	private boolean isRandomVerse;
	/**
	 * Package name, "_" and the book id, chapter and verse number joined as text, e.g. book 43,
	 * chapter 3, verse 16 gives "<package>_43316"; handed to saveShareImage.
	 */
	private String shareKey;

	/**
	 * Draws shareView into a bitmap and lets appUtils.saveShareImage store it with the verse
	 * title, text, share key and watermark flag; the returned Uri may be null, which shareImage
	 * checks.
	 */
	private Uri createShareUri(View shareView, boolean isWatermarked) {
		Bitmap waterMarkedImage = appUtils.getBitmapFromView(shareView);
		return appUtils.saveShareImage(appContext,waterMarkedImage,isWatermarked, verseTitle, verseText, shareKey, "",true);
	}

	/**
	 * Shows the WebView banner, either because the provider setting asks for it or because the
	 * other ad sources have used up their attempts. The URL is a string resource followed by "a/",
	 * the package name and ".banner.html".
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadBannerWeb(){
		// When appUtils.canLoadAds refuses, the WebView stays as the layout left it and nothing is
		// loaded.
		if (appUtils.canLoadAds(appContext)) {
			webBanner = findViewById(R.id.pkidroMany);
			if (webBanner != null) {
				webBanner.setVisibility(View.VISIBLE);
				webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				WebSettings webSettings = webBanner.getSettings();
				// setAcceptThirdPartyCookies exists only from Lollipop, so earlier versions skip
				// it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
				}
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				// Multiple-window support is what makes the WebView call onCreateWindow below for
				// pages that open new windows.
				webSettings.setSupportMultipleWindows(true);
				// Popups are intercepted only when appUtils.allowPopupWindows agrees; otherwise no
				// chrome client is set.
				if (appUtils.allowPopupWindows(appContext)) {
					webBanner.setWebChromeClient(new WebChromeClient() {

						@Override
						public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
							// The new WebView is never added to the layout; it is handed back
							// through the WebViewTransport so that its client can catch the URL
							// the popup loads and pass it to appUtils.openUrl. Returning true
							// reports that a window was supplied.
							WebView newWebView = new WebView(webView.getContext());
							WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
							transport.setWebView(newWebView);
							resultMsg.sendToTarget();

							newWebView.setWebViewClient(new WebViewClient() {
								@SuppressLint("NewApi")
								@Override
								public boolean shouldOverrideUrlLoading(WebView w, WebResourceRequest request) {
									String url = request.getUrl().toString();
									return shouldOverrideUrlLoading(w, url);
								}

								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									// Null or empty URLs are ignored; any other URL is opened
									// through appUtils.openUrl.
									if (url != null && !url.isEmpty()){
										appUtils.openUrl(appContext,url);
									}
									return false;
								}
							});
							return true;
						}
					});
				}
			
				webBanner.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// http, https and market links go to appUtils.openUrl and are kept out of
						// the banner (true); a URL ending in ".banner.html", which includes the
						// banner page itself, and any other scheme load inside the WebView
						// (false).
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
							appUtils.openUrl(appContext,url);
							return true;
						} else {
							return false;
						}
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Only flags the failure; hiding waits for onPageFinished.
						pageFailed = true;
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// Each new load starts unflagged, so a failure from an earlier page does
						// not hide a later one.
						pageFailed = false;
					}

					@Override
					public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
						super.doUpdateVisitedHistory(view, url, isReload);
					}
					
					@Override
					public void onLoadResource(WebView view, String url) {
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						// INVISIBLE rather than GONE keeps the banner's space in the layout.
						if (pageFailed) {
							webBanner.setVisibility(View.INVISIBLE);
						}
					}
				});
				webBanner.loadUrl(getResources().getString(R.string.hewosmFirstl) + "a/" + getPackageName() + ".banner.html");
			}
		}
	}

	/**
	 * Tries the Facebook native ad and hands over to loadAdmobNativeAd when it cannot. Trace with
	 * every source failing: Facebook error (count 2), AdMob native failure (3), AdMob banner
	 * failure (4), Facebook (5), AdMob native (6), banner (7); the next call finds 7 > 6 and loads
	 * the web banner.
	 */
	private void loadFacebookNativeAd(){
		if(adAttempts <= maxAdAttempts) {
			// Facebook must be available according to appUtils and switched on in
			// StreetProphe.facebookAdsEnabled; otherwise this attempt is counted and AdMob native
			// is tried.
			if (appUtils.isFacebookAvailable(appContext) && StreetProphe.facebookAdsEnabled) {
				if (adContainer != null) {
					// INSTANTIATE FACEBOOK NATIVE ADS
					facebookNativeAd = new NativeAd(appContext, getString(R.string.hseatsEyes));
					// NATIVE ADS LISTENER EVENT
					facebookAdListener = new NativeAdListener() {
						@Override
						public void onAdClicked(Ad ad) {
							analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Click");
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}

						@Override
						public void onMediaDownloaded(Ad ad) {
						}

						@Override
						public void onAdLoaded(Ad ad) {
							// Checked because onDestroy sets the field to null, so a late callback
							// does nothing to a closed screen.
							if(facebookNativeAd != null) {
							// Clears any earlier view registration before new views are bound to
							// the ad.
							facebookNativeAd.unregisterView();
							facebookNativeLayout = findViewById(R.id.ljeruelLayeth);
								if (facebookNativeLayout != null) {
									facebookNativeLayout.setVisibility(View.VISIBLE);
									LayoutInflater facebookInflater = LayoutInflater.from(AnotheEntreat.this);
									// Inflated without attaching, so that addView below attaches
									// it once; the layout comes from adItemLayoutRes.
									facebookAdView = (LinearLayout) facebookInflater.inflate(adItemLayoutRes, facebookNativeLayout, false);
								}
							if (facebookAdView != null && facebookNativeLayout != null) {
								facebookNativeLayout.addView(facebookAdView);
							adIconView = facebookAdView.findViewById(R.id.mhcjxoAzariah);
							TextView nativeAdTitle = facebookAdView.findViewById(R.id.dlineGoliath);
							TextView nativeAdBody = facebookAdView.findViewById(R.id.qdwellesInhab);
							adMediaView = facebookAdView.findViewById(R.id.native_ad_media);
							Button nativeAdCallToAction = facebookAdView.findViewById(R.id.crefusTouchin);
							nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
							nativeAdBody.setText(facebookNativeAd.getAdBodyText());
							nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
							// Create the AdOptionsView
							LinearLayout adChoicesContainer = findViewById(R.id.vfirepanSubdue);
							// The options icon is built for the same ad and layout, then placed
							// first in the vfirepanSubdue container after clearing it, so a reload
							// leaves a single icon.
							AdOptionsView adOptionsView = new AdOptionsView(AnotheEntreat.this, facebookNativeAd, facebookNativeLayout);
							adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.bbackwaUnright));
							adOptionsView.setSingleIcon(true);
							adOptionsView.setIconSizeDp(15);
							// Add the AdOptionsView.
							adChoicesContainer.removeAllViews();
							adChoicesContainer.addView(adOptionsView, 0);
							// Register the views users can click.
							List<View> clickableViews = new ArrayList<>();
							clickableViews.add(adIconView);
							clickableViews.add(nativeAdTitle);
							clickableViews.add(nativeAdBody);
							clickableViews.add(nativeAdCallToAction);
							// Binds the inflated view with its media and icon views; only the
							// icon, title, body and call-to-action in the list respond to clicks.
							facebookNativeAd.registerViewForInteraction(facebookAdView, adMediaView, adIconView, clickableViews);
						}
						}else{
							// A null ad here goes to AdMob native without counting an attempt.
							analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
							adContainer.removeView(facebookAdView);
							loadAdmobNativeAd();
						}
						}

						@Override
						public void onError(Ad ad, AdError adError) {
							analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
							// REMOVE NATIVE ADS
							adContainer.removeView(facebookAdView);
							// The failure is counted before moving on, which is what eventually
							// ends the rotation at the web banner.
							incrementAdAttempt();
							loadAdmobNativeAd();
						}
					};
					// NATIVE ADS LOAD CONFIG
					facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
				} else {
					// No container to fill: the attempt is counted and AdMob native is tried.
					incrementAdAttempt();
					loadAdmobNativeAd();
				}
			} else {
				incrementAdAttempt();
				loadAdmobNativeAd();
			}
		}else{
			// Attempts used up.
			loadBannerWeb();
		}
	}

	/**
	 * Sends the verse through a chooser, with message text from appUtils.buildShareText. Targets
	 * "fb", "ig" and "wp" pin the intent to that app's package when appUtils reports it present;
	 * any other target, such as "all", leaves the package open. The image is captured only when
	 * some activity can take the intent; otherwise it goes out as plain text.
	 */
	private void shareImage(View shareView, boolean isWatermarked, String shareTarget){
		// Get Share  Message 
		String msg = appUtils.buildShareText(appContext,"Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

		//Set up the sending intent
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT,appContext.getResources().getString(R.string.app_name));
		//Add the text
		share.putExtra(Intent.EXTRA_TEXT, msg);
		share.setType("image/jpeg");
		try {
			switch (shareTarget) {
				case "fb":
					if (appUtils.isFacebookAvailable(appContext)) {
						if(analyticsTracker != null) {
							analyticsTracker.trackEvent(appContext, "After", "Share image", "Facebook");
						}
						// The Facebook packages are checked in this order and the first one
						// installed is used; if none is found the intent stays unpinned.
						if(appUtils.isPackageInstalled(appContext,"com.facebook.katana")){
							share.setPackage("com.facebook.katana");
						}else if(appUtils.isPackageInstalled(appContext,"com.facebook.orca")){
							share.setPackage("com.facebook.orca");
						}else if(appUtils.isPackageInstalled(appContext,"com.facebook.android")){
							share.setPackage("com.facebook.android");
						}else if(appUtils.isPackageInstalled(appContext,"com.facebook.lite")){
							share.setPackage("com.facebook.lite");
						}
					}
					break;
				case "ig":
					if (appUtils.isInstagramAvailable(appContext)) {
						if(analyticsTracker != null) {
							analyticsTracker.trackEvent(appContext, "After", "Share image", "Instagram");
						}
						share.setPackage("com.instagram.android");
					}
					break;
				case "wp":
					if (appUtils.isWhatsAppInstalled(appContext)) {
						if(analyticsTracker != null) {
							analyticsTracker.trackEvent(appContext, "After", "Share image", "Whatsapp");
						}
						share.setPackage("com.whatsapp");
					}
					break;
			}
		} catch (ActivityNotFoundException e) {
		}
		String extraText = appContext.getResources().getString(R.string.xslainLodebar);
		PackageManager packageManager = getPackageManager();
		// MATCH_DEFAULT_ONLY lists only activities that accept an implicit intent; with a pinned
		// package this asks whether that one app can take the image share.
		List<ResolveInfo> imgList = packageManager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
		if (imgList.size() > 0) {
			// The screen is rendered and saved only here, so no file is written when nothing can
			// receive it.
			Uri resourceUri = createShareUri(shareView,isWatermarked);
			if (resourceUri!=null) {
				//Add the image
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, resourceUri);
			}
		} else {
			// No receiver for image/jpeg, so the type is switched to text/plain and the message
			// can still be sent.
			share.setType("text/plain");
		}
		try {
			startActivity(Intent.createChooser(share, extraText));
		} catch (ActivityNotFoundException ignored) {

		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
	/**
	 * Only place that raises adAttempts; every counted failure in the three ad loaders goes
	 * through here.
	 */
	private void incrementAdAttempt(){
		adAttempts++;
	}
	
	/**
	 * Loads an AdMob native ad when the native ad mode is 1; any other mode passes straight to the
	 * AdMob banner without counting. A failed load is counted and goes to the banner; AdMob
	 * switched off or a missing container is counted and goes back to Facebook. Past the limit it
	 * loads the web banner.
	 */
	@SuppressLint("InflateParams")
	private void loadAdmobNativeAd(){
		if(adAttempts <= maxAdAttempts) {
			if (StreetProphe.admobAdsEnabled) {
				if (adContainer != null) {
					if (appUtils.getNativeAdMode(appContext) == 1) {
						AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.njerobXaipj));
						builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
							@Override
							public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

								// The ad can arrive after the screen has started closing or
								// rotating; it is then destroyed at once rather than attached to a
								// view tree that is going away.
								if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
									// Check if a native ads already exists.
									if (admobNativeAd != null) {
										// Only one native ad is held at a time, so the previous
										// one is released before the field is replaced.
										admobNativeAd.destroy();
									}
									admobNativeAd = nativeAd;
									// Inflated from adLayoutRes with a null parent (hence
									// InflateParams), filled by appUtils.populateNativeAdView and
									// swapped in as the container's only child.
									admobAdView = (NativeAdView) getLayoutInflater()
											.inflate(adLayoutRes, null);
									appUtils.populateNativeAdView(nativeAd, admobAdView, true);
									adContainer.removeAllViews();
									adContainer.addView(admobAdView);
								} else {
									nativeAd.destroy();
								}

							}
						});
						// Video ads start muted.
						VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
						NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
						builder.withNativeAdOptions(adOptions);
						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						AdListener admobAdListener = new AdListener() {
							@Override
							public void onAdFailedToLoad(LoadAdError adError) {
								// REMOVE NATIVE ADS
								adContainer.removeView(admobAdView);
								// Logs the error, counts the attempt and falls through to the
								// AdMob banner.
								analyticsTracker.trackEvent(appContext, "Admob", "Native", "Error: " + adError);
								incrementAdAttempt();
								loadAdmobBannerAd();
							}

							@Override
							public void onAdClosed() {
								analyticsTracker.trackEvent(appContext, "Admob", "Native", "Closed");
							}

							@Override
							public void onAdClicked() {
								analyticsTracker.trackEvent(appContext, "Admob", "Native", "Click");
							}

						};
						builder.withAdListener(admobAdListener)
								.build()
								.loadAd(adRequestBuilder.build());
					} else {
						loadAdmobBannerAd();
					}
				} else {
					incrementAdAttempt();
					loadFacebookNativeAd();
				}
			} else {
				incrementAdAttempt();
				loadFacebookNativeAd();
			}
		}else{
			loadBannerWeb();
		}
	}
	/**
	 * Loads an AdMob banner sized to fit the ad container. The sizing runs in a runnable posted to
	 * the container, so it reads the laid-out size. A failed load is counted and goes back to
	 * Facebook; AdMob switched off or a missing container goes to Facebook without counting.
	 */
	private void loadAdmobBannerAd() {
		if(adAttempts <= maxAdAttempts) {
			if (StreetProphe.admobAdsEnabled) {
				if (adContainer != null) {
					adRefreshTask = new Runnable() {
						@Override
						public void run() {
							int currentOrientation = getResources().getConfiguration().orientation;
							// Sizes are converted to dp, the unit AdSize takes, and the bar height
							// from appUtils.getBarHeight is subtracted to leave room for it.
							int adContainerTotalHeightDp = appUtils.pxToDp(appContext,adContainer.getHeight());
							int adContainerWidthDp = appUtils.pxToDp(appContext,adContainer.getWidth());
							int barHeightDp = appUtils.pxToDp(appContext,appUtils.getBarHeight(appContext));
							int adContainerHeightDp = adContainerTotalHeightDp - barHeightDp;
							AdSize adSize;
							int adWidth = adContainerWidthDp;
							int adHeight = adContainerHeightDp;
							// Example with a 300 dp tall, 360 dp wide container and a 24 dp bar:
							// portrait gives 290 wide by 266 high (360 - 70, 300 - 24 - 10);
							// landscape at 640 dp wide gives 586 by 230 (640 - 24 - 30, 300 - 70).
							// Other orientations keep the width and the height minus the bar.
							if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
								adWidth = adContainerWidthDp - barHeightDp - 30;
								adHeight = adContainerTotalHeightDp - 70;
							} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
								adHeight = adContainerHeightDp - 10;
								adWidth = adContainerWidthDp - 70;
							}
							// A container too small for these margins, or not yet measured, gives
							// a non-positive side; the banner then falls back to full width with
							// automatic height.
							if (adWidth > 0 && adHeight > 0) {
								adSize = new AdSize(adWidth, adHeight);
							} else {
								adSize = new AdSize(AdSize.FULL_WIDTH,AdSize.AUTO_HEIGHT);
							}
							// BANNER CODE START
							admobBanner = new AdView(appContext);
							// DYNAMICALLY ADJUST SIZE BASED ON SCREEN SIZE
							admobBanner.setAdSize(adSize);
							admobBanner.setAdUnitId(appContext.getString(R.string.omoonPilla));
							adContainer.setGravity(Gravity.CENTER);
							// BANNER CODE END
							AdRequest.Builder banner = new AdRequest.Builder();
							// Added to the container before the request starts; the failure
							// listener removes it again.
							adContainer.addView(admobBanner);
							admobBanner.loadAd(banner.build());
							admobBanner.setAdListener(new AdListener() {
								@Override
								public void onAdFailedToLoad(LoadAdError loadAdError) {
									// REMOVE BANNER
									adContainer.removeView(admobBanner);
									// The counted failure goes back to Facebook, continuing the
									// rotation.
									analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
									incrementAdAttempt();
									loadFacebookNativeAd();
								}

								@Override
								public void onAdImpression() {
								}

								@Override
								public void onAdClicked() {
									analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Click");
								}

								@Override
								public void onAdOpened() {
								}

								@Override
								public void onAdClosed() {
									analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Closed");
								}
							});
						}
					};
					// Posting defers the sizing until the container has been laid out; onPause
					// removes it if it has not run yet.
					adContainer.post(adRefreshTask);
				} else {
					// No container: Facebook is tried next without counting an attempt.
					loadFacebookNativeAd();
				}
			} else {
				loadFacebookNativeAd();
			}
		} else {
			loadBannerWeb();
		}
	}

	/**
	 * Picks the layout by API level, starts ad loading, chooses the verse, background and share
	 * key, then posts the runnable that sizes and shows the text. The verse fields are filled in
	 * three layers: intent extras or a random draw first, the saved instance state over them, or a
	 * random draw when there are neither.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, since window features must be
		// set before content is added.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		int contentView = R.layout.fnxgu_genzq;
		// Lollipop and later get foreve_wonder; older versions get fnxgu_genzq and are flagged in
		// isOldSdk.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			contentView = R.layout.foreve_wonder;
		}else{
			isOldSdk = true;
		}
		setContentView(contentView);
		ActionBar mActionBar = getSupportActionBar();
		appUtils.applyWindowStyle(appContext,getWindow());
		rootLayout = findViewById(R.id.sjeremiStren);
		adContainer = findViewById(R.id.kqnajiQuestio);
		verseTextView =  findViewById(R.id.ytheseHither);
		titleTextView =  findViewById(R.id.gjhdezCountry);
		TextView bookNametextView =  findViewById(R.id.ninstrAston);
		// The text views start empty; the posted runnable fills the verse and title once sizes are
		// known.
		verseTextView.setText("");
		titleTextView.setText("");
		bookNametextView.setText("");
		// The book-name view shows the package name rather than the verse's book.
		bookNametextView.setText(appContext.getPackageName());
		// Default ad layouts, used until the container-height runnable picks others.
		adLayoutRes = R.layout.within_table;
		adItemLayoutRes = R.layout.raised_twenty;
		if (mActionBar != null) {
			mActionBar.hide();
		}
		if(analyticsTracker != null) {
			analyticsTracker.logScreenView(this, "After");
		}
		// Ads are skipped when appUtils.canLoadAds refuses, when the "noBanner" preference is set,
		// or when "isPurchased" is true.
		boolean purchased = prefs.getBoolean("isPurchased", false);
		boolean isBannerAdsHidden = prefs.getBoolean("noBanner", false);
		// The default font size is parsed from the ujcquAstonis string resource, so that string
		// must hold an integer.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.ujcquAstonis)));
		StreetProphe.tabIndex = 0;
		if (appUtils.canLoadAds(appContext)) {
			if (!isBannerAdsHidden) {
				if (!purchased) {
					// Provider 0 clears the container and starts with Facebook, 1 starts with
					// Facebook, 2 with AdMob native, 3 goes straight to the web banner and 4 to
					// the AdMob banner; any other value loads no ad.
					int adType = appUtils.getAdProvider(appContext);
					switch (adType) {
						case 0:
							if (adContainer != null) {
								adContainer.removeAllViews();
							}
							loadFacebookNativeAd();
							break;
						case 1:
							loadFacebookNativeAd();
							break;
						case 2:
							loadAdmobNativeAd();
							break;
						case 3:
							loadBannerWeb();
							break;
						case 4:
							loadAdmobBannerAd();
							break;
					}
				}
			}
		}
		
		// a verse is drawn (and counted as sent) only where one is shown
		verseList = new ArrayList<>();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// "Daily" sets StreetProphe.dailyVerseShown; "Random" draws a verse; every other
			// value, including a missing tag, reads the verse from the extras.
			sourceTag = extras.getString("npreveMjbf");
			if(sourceTag != null && sourceTag.equals("Daily")){
				StreetProphe.dailyVerseShown = true;
			}
			if (sourceTag != null && sourceTag.equals("Random")){
				isRandomVerse = true;
				// a recreated screen keeps its verse (restored below)
				if (savedInstanceState == null) verseList = verseStore.getDailyBlessing();
				// The list must hold at least five entries: verse number at 0, book id at 1,
				// chapter at 2, book name at 3 and text at 4. On recreation the list is still
				// empty, so this is skipped and the saved state supplies the verse.
				if(verseList.size() > 0) {
					verseText = verseList.get(4);
					bookName = verseList.get(3);
					verseNumber = Integer.parseInt(verseList.get(0));
					chapterNumber = Integer.parseInt(verseList.get(2));
					bookId = Integer.parseInt(verseList.get(1));
					chapterCount = verseStore.getChapterCount(bookId);
					// Pick a random background image
					bgImage = appUtils.getRandomBackground(appContext);

				}		
			}else {
				// The verse is passed in through the intent extras
				ImageView randomOK =  findViewById(R.id.ywhensoeZqgo);
				TextView randomTitle =  findViewById(R.id.zanothRebuke);
				// These are the views onathanMindful handles for changing the background; they get
				// ic_low_image below Lollipop and bring_alarm otherwise, plus the qdeclarCreatu
				// title.
				if (isOldSdk){
					randomOK.setImageResource(R.drawable.ic_low_image);
				}else{
					randomOK.setImageResource(R.drawable.bring_alarm);
				}
					
				randomTitle.setText(R.string.qdeclarCreatu);
				// Missing extras come back as null for strings and 0 for ints.
				verseText = extras.getString("v_text");
				bookName = extras.getString("b_name");
				verseNumber = extras.getInt("v_number");
				chapterNumber = extras.getInt("c_number");
				bookId = extras.getInt("b_id");
				chapterCount = extras.getInt("ChapQuant");
				bgImage = extras.getInt("imgBg");
			}
		}
		// Saved values take precedence, so rotation keeps the verse and background already shown,
		// even a randomly drawn one.
		if (savedInstanceState != null) {
			// Restore from a previous instance, over the intent's extras
			verseText = savedInstanceState.getString("v_text");
			bookName = savedInstanceState.getString("b_name");
			verseNumber = savedInstanceState.getInt("v_number");
			chapterNumber = savedInstanceState.getInt("c_number");
			bookId = savedInstanceState.getInt("b_id");
			chapterCount = savedInstanceState.getInt("ChapQuant");
			bgImage = savedInstanceState.getInt("imgBg");
			sourceTag = savedInstanceState.getString("npreveMjbf");
			isRandomVerse = savedInstanceState.getBoolean("isRandom");
		}else if (extras == null) {
			// Opened with no extras and no saved state: a random verse is drawn as in the Random
			// case.
			isRandomVerse = true;
			if(verseList.size() == 0){
				verseList = verseStore.getDailyBlessing();
			}
			verseText = verseList.get(4);
			bookName = verseList.get(3);
			verseNumber = Integer.parseInt(verseList.get(0));
			chapterNumber = Integer.parseInt(verseList.get(2));
			bookId = Integer.parseInt(verseList.get(1));
			// Pick a random background image
			bgImage = appUtils.getRandomBackground(appContext);
			chapterCount = verseStore.getChapterCount(bookId);
		}
		// Key for the shared image
		shareKey = getPackageName()+"_"+bookId+chapterNumber+verseNumber;
		
		// SET THE BACKGROUND IMAGE
		rootLayout.setBackground(appUtils.getBackgroundDrawable(appContext,bgImage));
		
		// The background fades in with befor_journe; the verse text gets the same animation when
		// it is shown.
		Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext,
				R.anim.befor_journe);
		rootLayout.startAnimation(fadeInAnimation);
		// verseTitle joins book, chapter and verse, e.g. chapter 3 and verse 16 give "<book>
		// 3:16"; the quoted text is what getTextSize receives.
		String quotedVerse = "\"" + verseText + "\"";
		verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;
		// Starting level, used if a new random verse is shown before the runnable below has run.
		textSizeLevel = 15;
		// Pick the verse text size and ad layouts from the height of the ad container
		adRefreshTask = new Runnable() {
			@Override
			public void run() {
				// Container height in dp picks the row: up to 100 gives level 7, then one row per
				// 50 dp up to 800, and anything taller gives 70. For example, 320 dp falls in the
				// up-to-350 row, giving level 13 with sayin_firstbo and rehob_miracle.
				int usedScreenSize = appUtils.pxToDp(appContext,adContainer.getHeight());
				if(usedScreenSize <= 100) {
					textSizeLevel = 7;
					adLayoutRes = R.layout.questi_swallow;
					adItemLayoutRes = R.layout.servant_bethsh;
				}else if(usedScreenSize <= 150) {
					textSizeLevel = 8;
					adLayoutRes = R.layout.within_table;
					adItemLayoutRes = R.layout.raised_twenty;
				}else if(usedScreenSize <= 200) {
					textSizeLevel = 9;
					adLayoutRes = R.layout.within_table;
					adItemLayoutRes = R.layout.raised_twenty;
				}else if(usedScreenSize <= 250) {
					textSizeLevel = 10;
					adLayoutRes = R.layout.eatin_mustard;
					adItemLayoutRes = R.layout.scatte_goest;
				}else if(usedScreenSize <= 300) {
					textSizeLevel = 11;
					adLayoutRes = R.layout.philist_delive;
					adItemLayoutRes = R.layout.cherubi_riche;
				}else if(usedScreenSize <= 350) {
					textSizeLevel = 13;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 400) {
					textSizeLevel = 16;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 450) {
					textSizeLevel = 19;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 500) {
					textSizeLevel = 23;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 550) {
					textSizeLevel = 27;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 600) {
					textSizeLevel = 32;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 650) {
					textSizeLevel = 38;
					adLayoutRes = R.layout.sayin_firstbo;
					adItemLayoutRes = R.layout.rehob_miracle;
				}else if(usedScreenSize <= 700) {
					textSizeLevel = 42;
					adLayoutRes = R.layout.vybir_israe;
					adItemLayoutRes = R.layout.taskma_answe;
				}else if(usedScreenSize <= 750) {
					textSizeLevel = 50;
					adLayoutRes = R.layout.vybir_israe;
					adItemLayoutRes = R.layout.taskma_answe;
				}else if(usedScreenSize <= 800) {
					textSizeLevel = 62;
					adLayoutRes = R.layout.vybir_israe;
					adItemLayoutRes = R.layout.taskma_answe;
				}else{
					textSizeLevel = 70;
					adLayoutRes = R.layout.vybir_israe;
					adItemLayoutRes = R.layout.taskma_answe;
				}
				// appUtils.getTextSize takes the level and the quoted text and returns the size,
				// applied in sp.
				verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,appUtils.getTextSize(textSizeLevel,quotedVerse));
				Animation fadeInOne = AnimationUtils.loadAnimation(appContext, R.anim.befor_journe);
				verseTextView.startAnimation(fadeInOne);
				verseTextView.setText(quotedVerse);
				titleTextView.setText(verseTitle);
			}
		};
		// Posted so the container height is read after layout; adRefreshTask now refers to this
		// runnable.
		adContainer.post(adRefreshTask);
		verseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
                // Both the verse and the title open the chapter at this verse, passing the
                // constant 1 and sourceTag through unchanged.
                appUtils.openChapter(activity, bookName,chapterNumber,bookId,verseNumber,chapterCount,1,sourceTag);
            }
		});

		
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
                appUtils.openChapter(activity, bookName,chapterNumber,bookId,verseNumber,chapterCount,1,sourceTag);
            }
		});
		
	}
		
	// There are several lifecycle events that will destroy the current
	// activity such as orientation change or navigation to the background,
	// so the following implementations help preserve state
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves under the same keys the intent extras use, plus "isRandom"; onCreate reads them
		// back when savedInstanceState is non-null.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("ChapQuant", chapterCount);
		savedInstanceState.putString("v_text", verseText);
		savedInstanceState.putString("b_name", bookName);
		savedInstanceState.putInt("v_number", verseNumber);
		savedInstanceState.putInt("c_number", chapterNumber);
		savedInstanceState.putInt("b_id", bookId);
		savedInstanceState.putInt("imgBg", bgImage);
		savedInstanceState.putString("npreveMjbf", sourceTag);
		savedInstanceState.putBoolean("isRandom", isRandomVerse);

	}

	@Override
	public void onBackPressed() {
		// Runs after super.onBackPressed, and the hook fires only for the Daily source.
		super.onBackPressed();
		if (sourceTag != null) {
			if (sourceTag.equals("Daily")) {
				appUtils.onLeaveScreen(appContext, "After");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Click handler for the screen's buttons; each pair of ids leads to the same action. Share
	 * buttons capture rootLayout with the watermark for targets "fb", "wp", "ig" and "all". The
	 * background button and its title pick a new background and, for a random verse, a new verse.
	 * The last pair opens MainActivity.
	 */
	public void onathanMindful(View v) {
		switch (v.getId()) {
			case R.id.advazeCleopa:
			case R.id.mstreamGaoh:
				shareImage(rootLayout, true, "fb");
				break;
			case R.id.ochrisMizpe:
			case R.id.bmarrieDwelle:
				shareImage(rootLayout, true, "wp");
				break;
			case R.id.shousehNjbcr:
			case R.id.vhabergLeaveth:
				shareImage(rootLayout, true, "ig");
				break;
			case R.id.benclosiGoeth:
			case R.id.mforasUtterly:
				shareImage(rootLayout, true, "all");
				break;
			case R.id.ywhensoeZqgo:
			case R.id.zanothRebuke:
				bgImage = appUtils.getRandomBackground(appContext);
				rootLayout.setBackground(appUtils.getBackgroundDrawable(appContext,bgImage));
				Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext,
						R.anim.befor_journe);
				rootLayout.startAnimation(fadeInAnimation);
				// Only a random verse is replaced by a new one
				if (isRandomVerse) {
					// A new draw refreshes every value derived from the verse, including shareKey
					// and the title, and reuses the current textSizeLevel. An empty list leaves
					// the old verse in place, while the background still changes.
					verseList = verseStore.getDailyBlessing();
					if (verseList.size() > 0) {
						verseText = verseList.get(4);
						bookName = verseList.get(3);
						verseNumber = Integer.parseInt(verseList.get(0));
						chapterNumber = Integer.parseInt(verseList.get(2));
						bookId = Integer.parseInt(verseList.get(1));
						chapterCount = verseStore.getChapterCount(bookId);
						shareKey = getPackageName()+"_"+bookId+chapterNumber+verseNumber;
						verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;
						titleTextView.setText(verseTitle);
						String quoted = "\"" + verseText + "\"";
						verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,appUtils.getTextSize(textSizeLevel,quoted));
						verseTextView.setText(quoted);
					}
				}
				break;
			case R.id.ycainaAileth:
			case R.id.xflameHersel:
				startActivity(new Intent(this, MainActivity.class));
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results go to super first, then to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to the permission helper
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);

	}

	/**
	 * Shares even when permission is denied, without the watermark flag. Codes 12 to 15 map to
	 * "all", "fb", "wp" and "ig"; any other code does nothing.
	 */
	@Override
	public void onPermissionsDenied(int permCode, List<String> perms) {
		analyticsTracker.trackEvent(appContext, "Permission", "Write external", "Denied");
		RelativeLayout permRootLayout = rootLayout;
		switch(permCode){
			case 12:
				shareImage(permRootLayout, false, "all"); 
				break;
			case 13:
				shareImage(permRootLayout, false, "fb"); 
				break;
			case 14:
				shareImage(permRootLayout, false, "wp"); 
				break;
			case 15:
				shareImage(permRootLayout, false, "ig"); 
				break;
		}
	}

	/**
	 * Same mapping as onPermissionsDenied; only the logged event differs.
	 */
	@Override
	public void onPermissionsGranted(int permCode, List<String> perms) {
		analyticsTracker.trackEvent(appContext, "Permission", "Write external", "Granted");
		RelativeLayout permRootLayout = rootLayout;
		switch(permCode){
			case 12:
				shareImage(permRootLayout, false, "all"); 
				break;
			case 13:
				shareImage(permRootLayout, false, "fb"); 
				break;
			case 14:
				shareImage(permRootLayout, false, "wp"); 
				break;
			case 15:
				shareImage(permRootLayout, false, "ig"); 
				break;
		}
	}

	@Override
	public void onResume() {
		// 10f keeps the division in floating point, so a fontSize of 2 gives a scale of 1.2 and 0
		// gives 1. It is applied before super.onResume.
		float fontScale = 1 + fontSize / 10f;
		appUtils.applyFontScale(this, getResources().getConfiguration(),fontScale);
		// Each banner is resumed only if it was created.
		if (admobBanner != null) {
			admobBanner.resume();
		}
		if (appUtils.canLoadAds(appContext)) {
			if (webBanner != null) {
				webBanner.onResume();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (appUtils.canLoadAds(appContext)) {
			if (webBanner != null) {
				webBanner.onPause();
			}
		}
		if (admobBanner != null) {
			admobBanner.pause();
		}
		// Drops the posted runnable if it has not run yet, so it does not touch views while the
		// screen is paused.
		if (adContainer != null) {
			if (adRefreshTask != null) {
				adContainer.removeCallbacks(adRefreshTask);
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases every ad object that was created; each field is null-checked because any source
		// may never have loaded.
		super.onDestroy();
		if (admobNativeAd != null) {
			admobNativeAd.destroy();
		}
		if (admobBanner != null) {
			admobBanner.destroy();
		}
		if (webBanner != null) {
			webBanner.destroy();
		}
		if (adContainer != null) {
			if (adRefreshTask != null) {
				adContainer.removeCallbacks(adRefreshTask);
			}
		}
		if (adContainer != null) {
			adContainer.removeAllViews();
		}
		if (facebookNativeAd != null) {
			// The Facebook ad, its layout and its listener are also set to null; onAdLoaded checks
			// for that null ad.
			facebookNativeAd.destroy();
			facebookNativeAd.unregisterView();
			facebookNativeAd = null;
		}
		if (facebookNativeLayout != null) {
			facebookNativeLayout.removeAllViews();
			facebookNativeLayout = null;
		}
		if (facebookAdListener != null) {
			facebookAdListener = null;
		}
		// The media views bound by registerViewForInteraction are released separately.
		if (adIconView != null) {
			adIconView.destroy();
		}
		if (adMediaView != null) {
			adMediaView.destroy();
		}
	}
}
