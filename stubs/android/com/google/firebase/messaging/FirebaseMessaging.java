// Stand-in for Firebase's FirebaseMessaging: a topic subscription is recorded and logged, not sent anywhere.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TAG = FirebaseMessaging.class.getSimpleName();

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Only records and logs the topic; Firebase returns a Task and subscribes remotely.
     */
    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
        Log.i(TAG, "subscribeToTopic: " + topic + ", topics: " + mTopics);
    }
}
