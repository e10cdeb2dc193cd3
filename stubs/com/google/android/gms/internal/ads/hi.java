// Stand-in for an internal of Google Mobile Ads, which no registry here serves.
package com.google.android.gms.internal.ads;

public final class hi {
    public static final nj4 a = new nj4() {
    };
}
