// Stand-in for Google Mobile Ads, which no registry here serves: an ad request and its builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder setHttpTimeoutMillis(int millis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
