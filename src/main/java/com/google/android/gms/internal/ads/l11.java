/*
 * Provider whose b() takes a Context from the wrapped provider and builds a new k11 from it on
 * each call.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class l11 implements za4 {
    private final nb4 a;

    public l11(nb4 contextProvider) {
        this.a = contextProvider;
    }

    @Override
    public final Object b() {
        Context context = (Context) a.b();
        return new k11(context);
    }
}
