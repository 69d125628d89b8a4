package de.rennemex.mlfbase.access;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

/**
 * Whether a feature may open as far as the chat login goes: any feature that is no chat may; a
 * chat needs a logged-in chat user of its person list.
 */
public class ChatAuthentication {
    private final String featureName;

    public ChatAuthentication(String featureName) {
        this.featureName = featureName;
    }

    public ChatAuthState getAuthState() {
        if (PEConfigReader.getFeature(featureName) != Feature.Chat) {
            return ChatAuthState.Valid;
        }
        if (!ChatPrefs.getInstance().isLogged()) {
            return ChatAuthState.UserNotLogged;
        }
        String personList = new ChatConfig(featureName).getPersonList();
        return personList.equals(ChatPrefs.getInstance().getPersonList()) ? ChatAuthState.Valid : ChatAuthState.UserLoggedOtherPersonList;
    }
}
