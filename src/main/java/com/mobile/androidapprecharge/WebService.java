/*
 * The constructor keeps only the URL and the listener; the Context and any params given to execute
 * go unused. doInBackground turns a non-200 status or an IOException into null, and onPostExecute
 * sends null to onError and anything else to onTaskDone.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// HTTP GET of one URL in the background; the body, or the failure, is handed on on the main thread.
public class WebService extends AsyncTask<String, Void, String> {
    private final String url;
    private final OnTaskDoneListener onTaskDoneListener;

    public WebService(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        this.url = url;
        this.onTaskDoneListener = onTaskDoneListener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Fifteen seconds each for connecting and for reading; running out throws
                // SocketTimeoutException, an IOException, so the request ends in onError.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // getResponseCode is what actually sends the request; any other status, even
                // another 2xx, counts as failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return Login.getStringFromInputStream(connection.getInputStream());
            } finally {
                // Runs on every exit, including the early return above.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String responseData) {
        if (responseData == null) {
            onTaskDoneListener.onError();
        } else {
            onTaskDoneListener.onTaskDone(responseData);
        }
    }
}
