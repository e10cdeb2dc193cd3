/*
 * Static guards that fail fast: one passes a non-null value through, the other throws
 * IllegalStateException naming the type when a module is missing.
 */
package internal;

/**
 * Checks of what the update component is built from.
 */
public final class Requirements {

    private Requirements() {
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a provider");
        }
        return value;
    }

    public static void requireModule(Object module, Class<?> type) {
        if (module == null) {
            // type must be non-null, since its name builds the message.
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
