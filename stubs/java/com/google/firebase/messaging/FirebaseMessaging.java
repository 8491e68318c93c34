// Stand-in for Firebase Cloud Messaging: no push service here; it only keeps the set of subscribed topics.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** For tests: the topics subscribed now. */
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
