/*
 * Stand-in for the task type of Google Play services' Smart Lock API (a sign-in service that can't be
 * had here): a finished task whose listeners run on the main thread, as Play services runs them.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

public final class ResultTask<T> {

    public interface OnCompleteListener<T> {
        void onComplete(ResultTask<T> task);
    }

    private final T result;
    private final Exception exception;

    private ResultTask(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> ResultTask<T> success(T result) {
        return new ResultTask<>(result, null);
    }

    public static <T> ResultTask<T> failure(Exception exception) {
        return new ResultTask<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Gives null on a failed task in this stub, unlike Play services, whose getResult throws a
     * RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public ResultTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
