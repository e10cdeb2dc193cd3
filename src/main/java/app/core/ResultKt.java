/*
 * Wraps throwables as Result failures and unwraps a value by throwing its wrapped exception.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ResultKt {


    public static final Object createFailure(final Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");

        return new Result.Failure(exception);
    }

    /**
     * Throws the wrapped exception of a Failure, checked or not, and returns normally for any
     * other value.
     */
    public static final void throwOnFailure(final Object value) {
        try {
            if (value instanceof Result.Failure) {
                throw ((Result.Failure) value).exception;
            }

        } catch (Throwable e) {
            // Only the throw above lands here. rethrow passes the same throwable on, so checked
            // exceptions escape without a throws clause.
            throw rethrow(e);
        }
    }

    // Rethrows a checked Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException can occur at this point.
        throw (T) thrown;
    }
}
