// Stand-in for Facebook Audience Network's interstitial, which no registry here serves: no ad ever fills.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        failNoFill(config.listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    // only a loaded ad can be shown, and none ever loads
    public boolean show() {
        return isAdLoaded();
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
