package app.core;

import kotlin.jvm.functions.Function0;

public final class LazyKt extends LazyBase {

    /**
     * Creates a new [Lazy] whose value is computed by the given [initializer] on first access.
     */
    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        // Delegates to LazyJvmKt, whose lazy synchronizes on the returned instance itself.
        return LazyJvmKt.lazy(initializer);
    }
}
