// Stand-in for Facebook Audience Network, which no registry here serves: the SDK start (there is nothing to start).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
