/*
 * Callbacks through which the tasks report a result label, progress and errors.
 */
package com.valtevo.lostoncampus.tasks.votes;

public interface TaskListener {
    void onSuccess(String data);
    void onProgress(int amount, int total);
    void onError(Throwable error);
}
