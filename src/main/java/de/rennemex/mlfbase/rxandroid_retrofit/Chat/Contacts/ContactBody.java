package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

/**
 * A chat contact as the chat server takes and returns it.
 */
public class ContactBody {
    public final String apiKey;
    public final String user;
    public final String uniqueId;
    public final String token;

    public ContactBody(String apiKey, String user, String uniqueId, String token) {
        this.apiKey = apiKey;
        this.user = user;
        this.uniqueId = uniqueId;
        this.token = token;
    }
}
