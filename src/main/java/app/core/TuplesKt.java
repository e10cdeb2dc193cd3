/*
 * Builds a Pair from two values, keeping argument order.
 */
package app.core;

public final class TuplesKt {


    public static <A, B> Pair<A, B> to(A first, B second) {
        return new Pair<>(first, second);
    }

}
