/*
 * Single sentinel marking a lazy value not yet computed; compared by identity.
 */
package app.core;

final class UninitializedValue {

    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
