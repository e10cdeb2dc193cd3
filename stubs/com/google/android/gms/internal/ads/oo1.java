// Stand-in for an internal of Google Mobile Ads, which no registry here serves.
package com.google.android.gms.internal.ads;

public interface oo1 {
    void a(int eventType, mm1 event);
}
