/*
 * Computes a value once, on the first getValue, using double-checked locking. A volatile field
 * starts at the UninitializedValue sentinel and is read without locking; only the first caller
 * inside the lock runs the initializer. The initializer is then dropped. Serializing the instance
 * writes an InitializedLazy with the value, computing it first if needed.
 */
package app.core;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazy<T> implements Lazy<T>, Serializable {

    private Function0<? extends T> initializer;

    /**
     * Holds the sentinel until initialized, which lets null be a valid computed value. The field
     * is volatile so other threads see the stored value without taking the lock.
     */
    private volatile Object _value;

    private final Object lock;

    public SynchronizedLazy(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");


        this.initializer = initializer;
        this._value = UninitializedValue.INSTANCE;
        Object lockObject = lock;
        // When no lock is given, the instance itself serves as the monitor.
        if (lock == null) {
            lockObject = this;
        }

        this.lock = lockObject;
    }

    // Default-argument constructor: bit 2 of the mask means no lock was given.
    public SynchronizedLazy(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 drops any lock passed in, while mask 0 keeps it.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    /**
     * Calling getValue here means a serialized copy never carries the initializer.
     */
    private final Object writeReplace() {
        return new InitializedLazy<>(this.getValue());
    }

    public T getValue() {
        Object value = this._value;
        if (value != UninitializedValue.INSTANCE) {
            return (T) value;
        }
        synchronized (this.lock) {
            // Reads again under the lock, because another thread may have finished initializing
            // between the first check and acquiring the lock.
            value = this._value;
            if (value == UninitializedValue.INSTANCE) {
                Function0<? extends T> init = this.initializer;
                // While the value is still the sentinel, the initializer has not been cleared.
                Intrinsics.checkNotNull(init);
                value = init.invoke();
                this._value = value;
                // The initializer is cleared only after the value is stored. If invoke throws,
                // both stay unchanged and a later call retries.
                this.initializer = null;
            }

        }

        return (T) value;
    }

    public boolean isInitialized() {
        return this._value != UninitializedValue.INSTANCE;
    }

    public String toString() {
        // Checks first so that toString never triggers initialization.
        if (this.isInitialized()) {
            return String.valueOf(this.getValue());
        } else {
         return "Lazy value not initialized yet.";
        }
    }
}
