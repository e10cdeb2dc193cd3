// Stand-in for Facebook Audience Network, which no registry here serves: a native ad's texts and load; no ad ever fills.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase extends BaseAd {
    private View registeredView;

    NativeAdBase(String placementId) {
        super(placementId);
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Only keeps the view; the SDK's registerViewForInteraction also sets up click and impression
     * tracking on it, which this stub never does.
     */
    void register(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        failNoFill(config.listener);
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
