package com.google.firebase.messaging;

import java.security.SecureRandom;

/**
 * Stand-in for the push-token service (Firebase Cloud Messaging), which can't be had here: it
 * hands out a new random token for each request.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final SecureRandom random = new SecureRandom();

    public interface TokenListener {
        void onToken(String token);
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void getToken(TokenListener listener) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        listener.onToken(token.toString());
    }
}
