/*
 * Represents an outcome as a plain Object. A success is the value itself and a failure is a
 * Failure wrapping a Throwable, so every helper here inspects an untyped Object. success returns
 * its argument unchanged, while isSuccess and isFailure only test for Failure.
 */
package app.core;

import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {

    public static final Companion Companion = new Companion(null);

    public static <T> Object success(final Object value) {
        return value;
    }

    /**
     * Any value that is not a Failure counts as success, including null.
     */
    public static final boolean isSuccess(final Object value) {
        return !(value instanceof Failure);
    }


    public static final boolean isFailure(final Object value) {
        return value instanceof Failure;
    }


    /**
     * Returns null for every non-Failure value, so a successful null and a success look the same
     * here.
     */
    public static final Throwable exceptionOrNull(Object value) {
        final Throwable exception;
        if (value instanceof Failure) {
            exception = ((Failure) value).exception;
        } else {
            exception = null;
        }
        return exception;
    }


    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Equality and hash follow the wrapped exception, which the constructor requires to be
     * non-null.
     */
    public static final class Failure implements Serializable {

        public final Throwable exception;

        public Failure(final Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");

            this.exception = exception;
        }

        public boolean equals(final Object o) {
            return ((o instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) o).exception));
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

}
