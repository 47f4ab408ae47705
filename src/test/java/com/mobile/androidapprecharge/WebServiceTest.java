/*
 * Checks that WebService hands its outcome to the OnTaskDoneListener on the main thread, both when
 * a request fails and when an answer comes back. Two requests go to the server started first. The
 * test waits until both callbacks are recorded, then compares them in order, with the failing
 * request first.
 */
package com.mobile.androidapprecharge;

import static com.mobile.androidapprecharge.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Test
    public void answerOrFailureIsHandedOnOnTheMainThread() throws Exception {
        StartApp.startServer();
        List<String> heard = new ArrayList<>();
        OnTaskDoneListener listener = new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                // Each entry begins with true or false for whether the callback ran on the main
                // looper, so one string checks both the thread and the payload.
                heard.add((Looper.myLooper() == Looper.getMainLooper()) + " " + responseData);
            }

            @Override
            public void onError() {
                heard.add((Looper.myLooper() == Looper.getMainLooper()) + " error");
            }
        };
        String url = clsVariables.DomailUrl(RuntimeEnvironment.getApplication());
        new WebService(RuntimeEnvironment.getApplication(), url + "images/none.png", listener).execute();
        new WebService(RuntimeEnvironment.getApplication(), url + "getusertype.aspx?UserName=nobody", listener).execute();
        waitFor(() -> heard.size() == 2);

        assertEquals("true error", heard.get(0));
        // The response is expected verbatim, as the raw XML text rather than as parsed values.
        assertEquals("true <root><data><status>Failure</status><message>No such user</message></data></root>", heard.get(1));
    }
}
