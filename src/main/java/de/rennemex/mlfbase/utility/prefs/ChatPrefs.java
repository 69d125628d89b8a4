/*
 * Keeps the chat login (user, token and person list) plus a message id and a modified date in the
 * private "ChatPrefs" SharedPreferences file. Reads go straight to the preferences. Writes go
 * through one shared Editor whose chained calls take effect only on apply(). Being logged in means
 * only that a non-empty token is stored.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;

/**
 * Access to the chat user's prefs; singleton
 */
public class ChatPrefs {

    private static final String CHAT_USER = "pref_chat_user";
    private static final String CHAT_TOKEN = "pref_chat_token";
    private static final String CHAT_PERSON_LIST = "pref_chat_person_list";
    private static final String CHAT_MESSAGE_ID = "pref_chat_message_id";
    private static final String CHAT_MODIFIED_DATE = "pref_chat_modified_date";
    private static ChatPrefs sInstance;

    private final SharedPreferences pref;
    /**
     * One editor for the instance's whole lifetime; changes from different callers pile up in it
     * until someone calls apply().
     */
    private final Editor prefsEditor;

    public static synchronized ChatPrefs getInstance() {
        if (sInstance == null) {
            // Uses the application context, so the singleton holds no activity.
            Context context = App.getInstance().getApplicationContext();
            sInstance = new ChatPrefs(context.getSharedPreferences("ChatPrefs", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private ChatPrefs(SharedPreferences pref) {
        this.pref = pref;
        prefsEditor = new Editor();
    }

    /**
     * Logged in while a token is stored.
     */
    public boolean isLogged() {
        // The empty-string default means a missing token counts as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Returns an empty string, not null, when nothing is stored.
     */
    public String getUser() {
        return pref.getString(CHAT_USER, "");
    }

    public String getToken() {
        return pref.getString(CHAT_TOKEN, "");
    }

    public String getPersonList() {
        return pref.getString(CHAT_PERSON_LIST, "");
    }

    /**
     * Returns the shared editor, not a new one: edit().logIn(...) without apply() leaves the
     * change pending for the next apply by any caller.
     */
    public Editor edit() {
        return prefsEditor;
    }

    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor() {
            // Created once from the outer instance's preferences.
            mEditor = pref.edit();
        }

        public Editor logIn(String user, String token, String personList) {
            mEditor.putString(CHAT_USER, user).putString(CHAT_TOKEN, token).putString(CHAT_PERSON_LIST, personList);
            return this;
        }

        public Editor logOut() {
            // Removes only the three login keys; the message id and modified date stay.
            mEditor.remove(CHAT_USER).remove(CHAT_TOKEN).remove(CHAT_PERSON_LIST);
            return this;
        }

        public Editor setMessageId(long messageId) {
            mEditor.putLong(CHAT_MESSAGE_ID, messageId);
            return this;
        }

        public Editor setModifiedDate(long modifiedDate) {
            mEditor.putLong(CHAT_MODIFIED_DATE, modifiedDate);
            return this;
        }

        /**
         * Writes to disk in the background, while reads through pref see the new values at once.
         */
        public void apply() {
            mEditor.apply();
        }
    }
}
