/*
 * Loads and shows a Facebook Audience Network interstitial, one at a time, through the enum
 * singleton. loadAd reads the unit id from resources, destroys any previous ad and loads a new
 * one. That ad's listener sets or clears the shared StreetProphe.facebookAdLoaded flag and counts
 * failures in StreetProphe.facebookRetries. Closing or clicking the ad only clears the flag and no
 * reload follows, so loadAd has to be called again before the next showAd.
 */
package app.bible.db;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;

public enum FacebookInterstitialManager {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;

    public void loadAd(final Context context) {
        String adUnitId = context.getResources().getString(R.string.facebook_interstitial_id);

        // Only one ad reference is kept, so the old ad is destroyed before it is replaced.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, adUnitId);

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                StreetProphe.facebookAdLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                ++StreetProphe.facebookRetries;
                // The strict comparison allows reloads only after the first and second errors;
                // from the third error on, no retry is made.
                if (StreetProphe.facebookRetries < 3) {
                    loadAd(context);
                }

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                StreetProphe.facebookAdLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                StreetProphe.facebookAdLoaded = false;
            }
        };

        InterstitialAd.InterstitialAdLoadConfigBuilder loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener);

        interstitialAd.loadAd(loadAdConfig.build());
    }

    public boolean showAd(Context context) {
        boolean out = false;

        if (settings.shouldSkipAd(context)) {
            settings.onAdSkipped(context, "");
            // A skip counts as success, so callers treat it as if the ad had been shown; with no
            // loaded ad the method returns false.
            out = true;
        } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            out = interstitialAd.show();
        }

        return out;
    }
}
