/* Stand-in for the app store's task listener (the store library with this API is not served here). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
