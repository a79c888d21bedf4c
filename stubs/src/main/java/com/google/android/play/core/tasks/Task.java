// Stand-in for Play Core's Task (the real library is not available here): the result of an
// asynchronous Play Core call. The stand-in calls finish at once and never fail, so a Task is made
// already successful (forResult); listeners added to it run on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<ResultT> {
    private final ResultT result;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Task(ResultT result) {
        this.result = result;
    }

    /** A task that has succeeded with the given result. */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    /** The failure of a failed task; these tasks never fail, so always null. */
    public Exception getException() {
        return null;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        mainHandler.post(() -> listener.onComplete(this));
        return this;
    }
}
