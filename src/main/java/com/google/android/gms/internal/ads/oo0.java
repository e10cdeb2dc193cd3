/*
 * Empty final subclass of do0 that adds no members.
 */
package com.google.android.gms.internal.ads;

public final class oo0 extends do0 {
}
