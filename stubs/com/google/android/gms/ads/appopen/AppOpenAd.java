// Stand-in for Google Mobile Ads' app-open ad, which no registry here serves: no ad ever fills.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {

    /**
     * Unlike the SDK, nothing is fetched; the callback always gets no fill, posted to the main
     * thread.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        LoadAdError.noFill(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
