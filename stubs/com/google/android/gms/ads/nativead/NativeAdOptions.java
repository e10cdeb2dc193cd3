// Stand-in for Google Mobile Ads, which no registry here serves: options of a native ad request.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    private final VideoOptions videoOptions;

    private NativeAdOptions(Builder builder) {
        videoOptions = builder.videoOptions;
    }

    public static class Builder {
        private VideoOptions videoOptions;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
