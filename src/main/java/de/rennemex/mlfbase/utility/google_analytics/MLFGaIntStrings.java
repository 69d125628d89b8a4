/*
 * Plain string constants for analytics categories, actions and labels. Several values repeat: the
 * two "Logout" actions, the two "Not authorized" labels and the two "Explanation" labels. Hits
 * that use equal strings from different constants can't be told apart in the log.
 */
package de.rennemex.mlfbase.utility.google_analytics;

/**
 * Categories, actions and labels of the analytics hits.
 */
public class MLFGaIntStrings {
    public static final String ErrorCategory = "Error";
    public static final String ErrorActionConnect = "Connect";
    public static final String ErrorNoConnection = "No connection";
    public static final String DashboardMenu_Open_Action = "Open";
    public static final String MainMenuEvent_AccessControl_Category = "AccessControl";
    public static final String MainMenuEvent_AccessControl_Action_Yes = "Yes";
    public static final String MainMenuEvent_AccessControl_Action_No = "No";
    public static final String MainMenuEvent_AccessControl_Wrong_Password = "Wrong password";
    public static final String AuthOidcLogInAction = "Login";
    public static final String AuthOidcNotAuthorizedLabel = "Not authorized";
    public static final String AuthOidcAuthorizingAction = "Authorizing";
    /**
     * Ends with a colon and a space, so a value can be appended directly.
     */
    public static final String AuthOidcMissingAuthorizingLabel = "Missing authorization: ";
    public static final String ChatLogInAction = "Chat login";
    public static final String ChatLogOutAction = "Logout";
    /**
     * Same text as AuthOidcNotAuthorizedLabel.
     */
    public static final String NotAutorizedLabel = "Not authorized";
    public static final String ChatExplationLabel = "Explanation";
    public static final String ChatSuccessLabel = "Success";
    public static final String ChatErrorLabel = "Error";
    /**
     * Starts with a space, so it can be appended to a title.
     */
    public static final String SettingsAdvancedModeSuffix = " (advanced)";
    public static final String SettingLogOutAction = "Logout";
    public static final String SettingExplanationLabel = "Explanation";
    public static final String SuccessfulLabel = "Successful";
}
