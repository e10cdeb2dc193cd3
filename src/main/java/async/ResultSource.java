package async;

/**
 * Sets the outcome of its PendingResult; the first outcome set stays.
 */
public final class ResultSource<T> {
    private final PendingResult<T> pendingResult = new PendingResult<>();

    public PendingResult<T> getPendingResult() {
        return pendingResult;
    }

    public void setResult(T result) {
        pendingResult.complete(result, null);
    }

    public void setException(Exception exception) {
        pendingResult.complete(null, exception);
    }
}
