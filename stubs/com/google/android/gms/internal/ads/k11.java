// Stand-in for an internal of Google Mobile Ads, which no registry here serves.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class k11 {
    private final Context a;

    public k11(Context context) {
        this.a = context;
    }
}
