package async;

/**
 * The outcome of a request, a result or an exception, set once by its ResultSource.
 */
public final class PendingResult<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    synchronized void complete(T result, Exception exception) {
        if (!complete) {
            this.result = result;
            this.exception = exception;
            complete = true;
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
