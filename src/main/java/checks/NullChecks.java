package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Argument checks of the collection classes.
 */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkParameterNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
