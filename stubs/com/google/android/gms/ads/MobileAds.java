// Stand-in for Google Mobile Ads, which no registry here serves: the SDK start (there is nothing to start).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
