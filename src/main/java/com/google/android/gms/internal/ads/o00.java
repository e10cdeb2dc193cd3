/*
 * Declares two keyed l00 settings, one defaulting to false and one to 2000L milliseconds.
 */
package com.google.android.gms.internal.ads;

public final class o00 {
    public static final l00 a =
            l00.d("gads:timeout_for_app_set_id_info_gmscore:enabled", false);
    public static final l00 b =
            l00.b("gads:timeout_for_app_set_id_info_gmscore:millis", 2000L);
}
