package coroutines;

/**
 * A continuation that can be resumed with a result and exposes its coroutine context.
 */
public interface Continuation<T> {

    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    CoroutineContext getContext();

    /**
     * Resumes the execution of the corresponding coroutine with the given result.
     */
    void resumeWith(Object value);
}
