// Stand-in for the Facebook Share SDK's link content, which no registry here serves: it only holds the quote and link.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.quote = builder.quote;
        this.contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
