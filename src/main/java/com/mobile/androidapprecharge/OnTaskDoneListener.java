/*
 * WebService calls onTaskDone with the response body, or onError with nothing when the request
 * fails.
 */
package com.mobile.androidapprecharge;

public interface OnTaskDoneListener {
    void onTaskDone(String responseData);

    void onError();
}
