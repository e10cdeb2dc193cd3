/*
 * Creates lazy values backed by SynchronizedLazy, after rejecting a null initializer.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

class LazyJvmKt {


    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");


        // Mask 2 discards the lock argument, so the new instance locks on itself.
        return new SynchronizedLazy<>(initializer, null, 2, null);
    }

}
