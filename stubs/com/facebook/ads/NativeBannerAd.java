// Stand-in for Facebook Audience Network's native banner ad, which no registry here serves: no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        register(view);
    }
}
