/*
 * Typed getters for a chat feature's settings: its URL, its person list, and the texts of its
 * login, dismiss and logout dialogs. Each value is read by key from the module that BaseConfig
 * holds for the given feature name.
 */
package de.rennemex.mlfbase.utility.config;

public class ChatConfig extends BaseConfig {
    /**
     * The feature name selects which config module these getters read.
     */
    public ChatConfig(String featureName) {
        super(featureName);
    }

    public String getChatUrl() { return module.getString("ChatUrl"); }
    public String getPersonList() { return module.getString("PersonList"); }
    public String getLoginTitle() { return module.getString("LoginTitle"); }
    public String getLoginButton() { return module.getString("LoginButton"); }
    public String getNotAuthorizedBody() { return module.getString("NotAuthorizedBody"); }
    public String getDismissTitle() { return module.getString("DismissTitle"); }
    public String getDismissBody() { return module.getString("DismissBody"); }
    public String getDismissSuccessBody() { return module.getString("DismissSuccessBody"); }
    public String getDismissErrorBody() { return module.getString("DismissErrorBody"); }
    public String getContinueButton() { return module.getString("ContinueButton"); }
    public String getLoggingOutMessage() { return module.getString("LoggingOutMessage"); }
}
