/*
 * Unchecked exception that can carry an optional message.
 */
package app.core;

public final class StubException extends RuntimeException {
    public StubException() {}

    public StubException(String message) {
        super(message);
    }
}
