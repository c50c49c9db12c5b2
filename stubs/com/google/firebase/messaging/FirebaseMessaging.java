// Stand-in for Firebase Messaging, which cannot be reached here: the device's token is made once
// at random and kept, and topic names are checked as the service checks them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private String token;
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The token is random and held only in memory, so each process gets a new one, unlike the
     * library's token.
     */
    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return new Task<>(token, null);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (!isTopic(topic))
            return new Task<>(null, new IllegalArgumentException("Invalid topic name: " + topic));
        topics.add(topic);
        return new Task<>(null, null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        if (!isTopic(topic))
            return new Task<>(null, new IllegalArgumentException("Invalid topic name: " + topic));
        topics.remove(topic);
        return new Task<>(null, null);
    }

    /**
     * A name with the "/topics/" prefix is rejected here; the library strips that prefix first.
     */
    private static boolean isTopic(String topic) {
        return topic != null && TOPIC.matcher(topic).matches();
    }
}
