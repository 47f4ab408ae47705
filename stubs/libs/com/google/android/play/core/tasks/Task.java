// Stand-in for the Play Store's in-app update API (Play Core), which no registry here serves.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

// A task that already holds its result; listeners hear it on the main thread
public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
