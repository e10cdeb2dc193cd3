/*
 * Immutable two-value holder with value equality. Two pairs are equal when both components compare
 * equal, nulls included, and the hash is built as 31 * hash(first) + hash(second).
 */
package app.core;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {

    private final A first;

    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return first;
    }

    public final B getSecond() {
        return second;
    }

    public final A component1() {
        return first;
    }

    public final B component2() {
        return second;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The raw type check ignores type arguments, so pairs with different declared types are
        // equal whenever their components are equal.
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) other;
        if (!Intrinsics.areEqual(this.first, pair.first)) {
            return false;
        }
        return Intrinsics.areEqual(this.second, pair.second);
    }

    public int hashCode() {
        A firstValue = this.first;
        // A null component hashes as 0. For example, a first hash of 2 and a second hash of 5 give
        // 2 * 31 + 5 = 67.
        int result = (firstValue != null ? firstValue.hashCode() : 0) * 31;
        B secondValue = this.second;
        return result + (secondValue != null ? secondValue.hashCode() : 0);
    }

    /**
     * Null components print as the text null, for example (null, 3).
     */
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
