// Stand-in for Google Mobile Ads, which no registry here serves: an ad request and its builder.
package com.google.android.gms.ads;

public class AdRequest {
    private final int httpTimeoutMillis;

    private AdRequest(Builder builder) {
        httpTimeoutMillis = builder.httpTimeoutMillis;
    }

    public int getHttpTimeoutMillis() {
        return httpTimeoutMillis;
    }

    public static class Builder {
        private int httpTimeoutMillis = 60000;

        public Builder setHttpTimeoutMillis(int millis) {
            httpTimeoutMillis = millis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
