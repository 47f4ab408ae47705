// Stand-in for Firebase, whose real service needs Google's servers and Play services, which no machine here has.
// It keeps this install's topic subscriptions; nothing is sent to them here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Only recorded here; real Firebase registers the topic remotely.
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
