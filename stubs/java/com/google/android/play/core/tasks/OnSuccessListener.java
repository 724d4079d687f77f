/* Stand-in for the Play Core 1.x tasks API: called with a task's result. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
