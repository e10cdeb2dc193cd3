/*
 * Loads and shows a single AdMob interstitial through the enum singleton. The current ad is kept
 * in interstitialAd, and its readiness is mirrored in the shared static StreetProphe.admobAdLoaded
 * flag. loadAd requests an ad asynchronously. On success it attaches a full-screen callback that,
 * after a click or a dismissal, clears the flag and requests the next ad, so one ad stays queued.
 * Load failures and show failures share the static StreetProphe.admobRetries counter, and showAd
 * displays something only after a successful load.
 */
package app.bible.db;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import jallara.sermons.StreetProphe;

public enum AdmobInterstitialManager {
    INSTANCE;

    public InterstitialAd interstitialAd;
    /**
     * Result of the latest showAd call; it is reset at the start of each call.
     */
    private boolean showed;
    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;

    public void loadAd(final Context context, final String ad_unit_id) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, ad_unit_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
                // The retry counter is shared with show failures and only increases here, so
                // failures numbered 1 to 3 trigger a reload and the fourth and later do not.
                ++StreetProphe.admobRetries;
                if (StreetProphe.admobRetries <= 3) {
                    loadAd(context, ad_unit_id);
                }
                analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + adError);
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                StreetProphe.admobAdLoaded = true;
                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Interstitial", "Clicked");
                        StreetProphe.admobAdLoaded = false;
                        // A click also clears readiness and starts loading the next ad.
                        loadAd(context, ad_unit_id);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        analytics.logEvent(context, "Admob", "Interstitial", "Closed");
                        StreetProphe.admobAdLoaded = false;
                        loadAd(context, ad_unit_id);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        ++StreetProphe.admobRetries;
                        if (StreetProphe.admobRetries <= 3) {
                            loadAd(context, ad_unit_id);
                        }
                        analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
            }
        });
    }

    public synchronized boolean showAd(Context context, AppCompatActivity activity) {
        // Returns false when the ad is skipped as well as when no ad is ready; only the branch
        // that calls show returns true.
        showed = false;
        if (settings.shouldSkipAd(context)) {
            settings.onAdSkipped(context, "");
        } else if (interstitialAd != null && StreetProphe.admobAdLoaded) {
            showed = true;
            interstitialAd.show(activity);
        }

        return showed;
    }
}
