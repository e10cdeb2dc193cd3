// Stand-in for Facebook Audience Network, which no registry here serves: the ad-choices icon of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private int iconColor;
    private boolean singleIcon;
    private int iconSizeDp;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int color) {
        iconColor = color;
    }

    public void setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
    }

    public void setIconSizeDp(int sizeDp) {
        iconSizeDp = sizeDp;
    }
}
