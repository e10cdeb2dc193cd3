/*
 * Attaches one throwable as suppressed to another through the Kotlin platform implementations.
 * Both arguments must be non-null.
 */
package app.core;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

class ThrowableUtils {

    public static void addSuppressed(Throwable receiver, Throwable exception) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");

        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so a
        // throwable passed as both arguments is skipped.
        if (receiver != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }
    }
}
