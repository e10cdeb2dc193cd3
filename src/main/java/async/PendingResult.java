package async;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a request, a result or an exception, set once by its ResultSource.
 */
public final class PendingResult<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();

    synchronized void complete(T result, Exception exception) {
        if (!complete) {
            this.result = result;
            this.exception = exception;
            complete = true;
            if (exception == null) {
                Handler main = new Handler(Looper.getMainLooper());
                for (OnSuccessListener<? super T> listener : successListeners) {
                    main.post(() -> listener.onSuccess(result));
                }
            }
            successListeners.clear();
        }
    }

    // runs the listener with the result: at once when it is already set, else on the main thread once it is
    public synchronized void addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            listener.onSuccess(result);
        }
    }
}
