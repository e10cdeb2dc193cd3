// Stand-in for Facebook Audience Network, which no registry here serves: what a native ad load reports.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
