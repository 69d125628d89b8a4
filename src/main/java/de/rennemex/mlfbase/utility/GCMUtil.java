/*
 * Keeps the push token in the default shared preferences under "registration_id" and fetches a new
 * one from Firebase Messaging on request. One shared instance is created lazily.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import de.rennemex.mlfbase.App;

/**
 * The push token: asked for at the push-token service and kept in the preferences.
 */
public class GCMUtil {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static GCMUtil instance;

    public interface RegistrationCallback {
        void onRegistered(String registrationId);
    }

    /**
     * synchronized keeps two threads from creating separate instances.
     */
    public static synchronized GCMUtil getInstance() {
        if (instance == null) {
            instance = new GCMUtil();
        }
        return instance;
    }

    /**
     * The stored token, or "" when there is none.
     */
    public String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public void startRegistration(RegistrationCallback callback) {
        FirebaseMessaging.getInstance().getToken(token -> {
            // The token is stored before the callback runs, so getRegistrationId already returns
            // it inside onRegistered.
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString(PROPERTY_REG_ID, token).apply();
            callback.onRegistered(token);
        });
    }
}
