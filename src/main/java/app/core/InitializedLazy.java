/*
 * Holds a value computed up front, so getValue returns it directly, isInitialized always reports
 * true, and toString prints the value or "null".
 */
package app.core;

import java.io.Serializable;

public final class InitializedLazy<T> implements Lazy<T>, Serializable {
    private final T value;

    public InitializedLazy(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
