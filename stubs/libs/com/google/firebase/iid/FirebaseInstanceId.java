// Stand-in for Firebase, whose real service needs Google's servers and Play services, which no machine here has.
// It hands out one token for this install (one process here) at once.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * Random 32 hex digits, unlike the tokens Firebase issues.
     */
    private final InstanceIdResult instanceId = new InstanceIdResult(UUID.randomUUID().toString().replace("-", ""));

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(instanceId);
    }
}
