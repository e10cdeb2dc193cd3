// Stand-in for an internal of Google Mobile Ads, which no registry here serves.
package com.google.android.gms.internal.ads;

/** A named flag with its default value. */
public final class l00 {
    private final String a;
    private final Object b;

    private l00(String name, Object defaultValue) {
        this.a = name;
        this.b = defaultValue;
    }

    public static l00 d(String name, boolean defaultValue) {
        return new l00(name, defaultValue);
    }

    public static l00 b(String name, long defaultValue) {
        return new l00(name, defaultValue);
    }
}
