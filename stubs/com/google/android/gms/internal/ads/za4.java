// Stand-in for an internal of Google Mobile Ads, which no registry here serves.
package com.google.android.gms.internal.ads;

public interface za4 {
    Object b();
}
