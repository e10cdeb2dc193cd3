// Stand-in for Google Mobile Ads, which no registry here serves: the error a failed ad load reports.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    // every load of this stand-in ends here, on the main thread as the SDK answers
    public static void noFill(final Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }
}
