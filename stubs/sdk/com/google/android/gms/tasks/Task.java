// Stand-in for Google Play services tasks (not served here): a task that has already finished.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Calls back at once on this thread; Play services posts it instead.
        listener.onComplete(this);
        return this;
    }
}
