// Stand-in for Facebook Audience Network, which no registry here serves: what every ad shares; no ad ever fills.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class BaseAd implements Ad {
    private final String placementId;
    private boolean destroyed;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    // every load of this stand-in ends in "no fill", on the main thread as the SDK answers
    void failNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onError(BaseAd.this, AdError.NO_FILL);
                }
            }
        });
    }
}
