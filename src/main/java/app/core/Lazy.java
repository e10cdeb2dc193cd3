package app.core;

/**
 * A value computed at most once, on first access.
 */
public interface Lazy<T> {

    T getValue();

    boolean isInitialized();
}
