/*
 * Stand-in for the app store's task type (the store library with this API is not served here).
 * A task is complete when made; a listener added to it is called at once.
 */
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;
    private final boolean successful;

    public Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Calls the listener inside this call; the real task calls it on the main thread once
        // complete.
        listener.onComplete(this);
        return this;
    }
}
