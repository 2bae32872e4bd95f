// Stand-in for the Google Play services Task: work that completes on the main looper.
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TaskResult<T> {

    public interface OnCompleteListener<T> {
        void onComplete(TaskResult<T> task);
    }

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public static <T> TaskResult<T> call(Callable<T> work) {
        TaskResult<T> task = new TaskResult<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.result = work.call();
            } catch (Exception e) {
                task.exception = e;
            }
            task.complete = true;
            for (OnCompleteListener<T> listener : task.listeners) {
                listener.onComplete(task);
            }
            task.listeners.clear();
        });
        return task;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns null before completion or after failure, where Task.getResult throws
     * IllegalStateException or RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public TaskResult<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }
}
