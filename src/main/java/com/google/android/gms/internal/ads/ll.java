/*
 * Immutable holder of three longs and two floats. The constructor ignores its hj argument and sets
 * every field to fixed sentinel values, so all instances, including the shared f, compare equal.
 */
package com.google.android.gms.internal.ads;

public final class ll {

    public static final ll f = new ll(new hj());

    public final long a;

    public final long b;

    public final long c;

    public final float d;

    public final float e;
    
    public static final nj4 g = hi.a;

    ll(hj builder) {
        this.a = -9223372036854775807L;
        this.b = -9223372036854775807L;
        this.c = -9223372036854775807L;
        this.d = -3.4028235E38f;
        this.e = -3.4028235E38f;

    }


    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ll)) {
            return false;
        }
        return a == ((ll) o).a && 
               b == ((ll) o).b && 
               c == ((ll) o).c && 
               d == ((ll) o).d && 
               e == ((ll) o).e;
    }

    @Override
    public final int hashCode() {
        // Each long term equals Long.hashCode of the sentinel -9223372036854775807L
        // (0x8000000000000001): XOR with its upper half leaves low bits 0x80000001. This is the
        // usual 31-based field hash with the constants folded in, and it stays consistent with
        // equals.
        int h = (int) -9223372034707292159L;
        h = 31 * h + (int) -9223372034707292159L;
        h = 31 * h + (int) -9223372034707292159L;
        h = 31 * h + Float.floatToIntBits(-3.4028235E38f);
        h = 31 * h + Float.floatToIntBits(-3.4028235E38f);
        return h;


    }

}
