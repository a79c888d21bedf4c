// Stand-in for Play Core's OnCompleteListener (the real library is not available here): told, on
// the main looper, when a Task has finished, successfully or not.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
