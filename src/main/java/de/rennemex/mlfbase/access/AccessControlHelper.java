/*
 * Decides whether a configured feature may be opened and then opens it, asking the user for
 * consent or a password when access control requires it. startActivityWithCheckedAccess looks up
 * the feature and picks a path: the OIDC login state when that auth provider is active, otherwise
 * local access control with a stored password, content-group passwords or a one-time consent.
 * Approved requests reach processDashboardFeature, which sends email features to an email intent,
 * checks chat authentication for others, and starts the feature's intent. When a password belongs
 * to a different content group, the helper saves the group, clears the cache and restarts the data
 * service. It listens on the event bus until AllModuleDataLoaded arrives, then opens the
 * remembered feature and calls the optional completion handler.
 */
package de.rennemex.mlfbase.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AccessControlIntentCreator;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.auth_oidc.AuthOidcLoginState;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.AuthOidcConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

public class AccessControlHelper {

    /**
     * Bus events may be delivered off the main thread, so dataLoaded posts through this
     * main-looper handler before touching the progress dialog or starting activities.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only in loadNewCache when registering on the bus; dataLoaded clears it first, so only
     * one event is handled per reload.
     */
    boolean listen;
    /**
     * Remembered by startActivityWithCheckedAccess so dataLoaded can reopen the same feature after
     * the asynchronous reload; each new call on this instance overwrites it.
     */
    private String featureName;
    private Feature featureType;
    /**
     * Optional; dataLoaded calls it with true after trying to open the feature, even if that
     * attempt threw.
     */
    private ResultHandler<Boolean> dataLoadedCompletionHandler;
    /**
     * Created and shown in loadNewCache, hidden in dataLoaded.
     */
    private ProgressBarWithTextHandler progressTextDialog;
    /**
     * Passed as the last argument of AccessControlIntentCreator.createIntent when a feature is
     * opened.
     */
    private boolean shouldShowDefaultIfArticleNotFound;

    public AccessControlHelper() {
    }

    /**
     * With no article number, the article is later taken from the module config by
     * getArticleNumberFromPEConfig.
     */
    public boolean startActivityWithCheckedAccess(final Context context, String featureName) {
        return startActivityWithCheckedAccess(context, featureName, null);
    }

    /**
     * Returns false for an unknown feature name, or when a dialog is needed but the context is not
     * a live Activity. It returns true in every other case, including when a dialog was shown,
     * access was forbidden or login was started, so true means handled rather than opened.
     */
    public boolean startActivityWithCheckedAccess(final Context context, String featureName, String articleNumber) {
        Feature feature = PEConfigReader.getFeature(featureName);
        if (feature == null) {
            return false;
        }

        this.featureName = featureName;
        this.featureType = feature;
        AccessControl accessControl = new AccessControl(featureName);

        // Dialogs need an Activity that is not finishing; without this check, showing one on a
        // dying activity would fail.
        boolean activityStackIsValid = context instanceof Activity && !((Activity) context).isFinishing();

        //check if the activity stack has or is going to be destroyed
        if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            // The OIDC state replaces the local password and consent checks entirely on this path.
            AuthOidcLoginState state = getAuthOidcLoginState(featureName);
            if (state == AuthOidcLoginState.AccessForbidden) {
                if (activityStackIsValid) {
                    showErrorOidcAuthDialog(context, featureName);
                }
            } else if (state == AuthOidcLoginState.NeedLogin) {
                // Login is only started from DashboardActivity, whose doOidcAuthorization gets the
                // feature and article so it can continue after login; from any other context
                // nothing happens.
                if (context instanceof DashboardActivity) {
                    if (activityStackIsValid) {
                        PeAuthManager.getInstance().authenticate(
                                (authRequest, requestException) -> ((DashboardActivity) context).doOidcAuthorization(authRequest, featureName, articleNumber));
                    }
                }
            } else {
                processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
            }
        } else if (!accessControl.isAccessEnabled()) {
            processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
        } else if (accessControl.hasPassword()) {
            // Uses the password accepted earlier for this feature, falling back to the app-wide
            // one when none is stored for the feature or the module has no password of its own.
            String enteredAccess = App.preferences.getString(App.AccessControlAcceptedPassword + featureName, "");

            if (TextUtils.isEmpty(enteredAccess) || accessControl.IsModulePasswordEmpty()) {
                enteredAccess = App.preferences.getString(App.AccessControlAcceptedPassword + "App", "");
            }

            boolean validAccess;
            // With content groups, the stored password must equal the password of the current
            // group; a group missing from the map counts as invalid.
            if (accessControl.hasContentGroups()) {
                String group = ContentGroup.getInstance().getGroup("");
                validAccess = accessControl.getContentGroups().containsKey(group) && accessControl.getContentGroups().get(group).equals(enteredAccess);
            } else {
                validAccess = enteredAccess.equals(accessControl.getPassword());
            }

            if (!validAccess) {
                if (activityStackIsValid) {
                    showAccessControlDialog(context, feature, featureName, articleNumber, accessControl, true, false);
                } else {
                    return false;
                }
            } else {
                processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
            }
        } else {
            // Consent only: acceptance is stored under the dialog text, so features with the same
            // text share one acceptance, and a changed text asks again.
            if (!App.preferences.getBoolean(App.WasAccessControlAcceptedKey + accessControl.getText(), false)) {
                if (activityStackIsValid) {
                    showAccessControlDialog(context, feature, featureName, articleNumber, accessControl, false, false);
                } else {
                    return false;
                }
            } else {
                processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
            }
        }
        return true;
    }

    private void processDashboardFeature(final Context context, Feature feature, String featureName, AccessControl accessControl, String articleNumber) {
        // Email features skip chat and OIDC checks; an exception from startActivity, such as when
        // no activity handles the intent, is printed and swallowed.
        if (feature.equals(Feature.Email)) {
            ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics(), config.getTitle());
            try {
                context.startActivity(AccessControlIntentCreator.createEmailIntent(featureName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            // OIDC login state was already checked in startActivityWithCheckedAccess, so no chat
            // authentication check is made here.
            openFeature(context, feature, featureName, accessControl, articleNumber);
        } else { //check chat config to open view
            // Valid opens the feature, UserNotLogged opens the chat authentication screen with the
            // resolved article, and UserLoggedOtherPersonList shows an error; any other state does
            // nothing.
            ChatAuthentication authentication = new ChatAuthentication(featureName);
            ChatAuthState state = authentication.getAuthState();
            if (state == ChatAuthState.Valid) {
                openFeature(context, feature, featureName, accessControl, articleNumber);
            } else if (state == ChatAuthState.UserNotLogged) {
                context.startActivity(AccessControlIntentCreator.createChatAuthenticationIntent(context, featureName,
                        getArticleNumberFromPEConfig(feature, featureName, accessControl, articleNumber)));
            } else if (state == ChatAuthState.UserLoggedOtherPersonList) {
                showErrorAuthDialog(context, featureName);
            }
        }
    }

    private void openFeature(final Context context, Feature feature, String featureName, AccessControl accessControl, String articleNumber) {
        context.startActivity(AccessControlIntentCreator.createIntent(feature, featureName,
                getArticleNumberFromPEConfig(feature, featureName, accessControl, articleNumber), shouldShowDefaultIfArticleNotFound));
    }

    /**
     * An explicit article number is returned unchanged. Otherwise Branches reads
     * BranchArticleNumber and other features read DetailsArticleNumber from the module config. A
     * non-empty value gets the content group prepended when groups are enabled, so group "A" and
     * configured "123" give "A123".
     */
    private String getArticleNumberFromPEConfig(Feature feature, String featureName, AccessControl accessControl, String articleNumber) {
        if (TextUtils.isEmpty(articleNumber)) {
            if (feature == Feature.Branches) {
                articleNumber = PEConfigReader.getModuleByString(featureName).getString("BranchArticleNumber");
            } else {
                articleNumber = PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber");
            }
            //if content groups are enabled
            if (!TextUtils.isEmpty(articleNumber) && accessControl.areContentGroupsEnabled()) {
                articleNumber = ContentGroup.getInstance().getGroup(featureName) + articleNumber;
            }
        }
        return articleNumber;
    }

    /**
     * Builds a yes/no dialog, adding a text field when isAccessWithPassword is set;
     * showErrorMessage swaps the normal text for the failure text. It returns silently when the
     * context is not a live Activity.
     */
    private void showAccessControlDialog(final Context context, final Feature feature, final String featureName, final String articleNumber,
                                         final AccessControl accessControl, final boolean isAccessWithPassword, final boolean showErrorMessage) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            //check if the activity stack has or is going to be destroyed
            return;
        }

        final EditText input = new EditText(context);

        AlertDialog.Builder alert = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);

        if (isAccessWithPassword) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setTextColor(Color.BLACK);
            input.setHint(accessControl.getHint());

            input.requestFocus();
            alert.setView(input);
        }

        DialogInterface.OnClickListener accessControlListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Starts true so the consent-only path, which has nothing to check, counts
                        // as valid.
                        boolean validAccess = true;

                        if (isAccessWithPassword) {
                            String enteredAccess = input.getText().toString();
                            // With a group already selected, the entry must be that group's
                            // password; with no group yet, any group's password is accepted and
                            // later selects that group.
                            if (accessControl.hasContentGroups()) {
                                String group = ContentGroup.getInstance().getGroup("");
                                if (!TextUtils.isEmpty(group)) {
                                    validAccess = accessControl.getContentGroups().containsKey(group) && accessControl.getContentGroups().get(group).equals(enteredAccess);
                                } else {
                                    validAccess = accessControl.getContentGroups().containsValue(enteredAccess);
                                }
                            } else {
                                validAccess = enteredAccess.equals(accessControl.getPassword());
                            }

                            if (validAccess) {
                                GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);

                                // Storing the password lets startActivityWithCheckedAccess skip
                                // this dialog next time; with an empty module password it is also
                                // stored app-wide so other such modules accept it.
                                SharedPreferences.Editor prefsEditor = App.preferences.edit();
                                prefsEditor.putString(App.AccessControlAcceptedPassword + featureName, enteredAccess);
                                if (accessControl.IsModulePasswordEmpty()) {
                                    prefsEditor.putString(App.AccessControlAcceptedPassword + "App", enteredAccess);
                                } else {
                                    prefsEditor.putString(App.AccessControlAcceptedPassword + featureName, enteredAccess);
                                }
                                prefsEditor.apply();

                                // The entered password is mapped back to its group. A different
                                // group changes the content, so the group is saved and the cache
                                // reloaded, and dataLoaded opens the feature. The same group opens
                                // it directly, and no matching key opens nothing.
                                if (accessControl.hasContentGroups()) {
                                    String key = CollectionUtils.getKeyByValue(accessControl.getContentGroups(), enteredAccess);
                                    if (key != null) {
                                        if (!key.equals(ContentGroup.getInstance().getGroup(""))) {
                                            ContentGroup.getInstance().edit().setGroup(key).apply();
                                            updateAllCacheAndPossiblyStartActivity(context);
                                        } else {
                                            processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
                                        }
                                    }
                                } else {
                                    processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
                                }
                            } else {
                                // A wrong entry opens a fresh copy of this dialog with the failure
                                // text, repeating until the user cancels or enters a valid
                                // password.
                                GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Wrong_Password, featureName);
                                showAccessControlDialog(context, feature, featureName, articleNumber, accessControl,
                                        isAccessWithPassword, true);
                            }
                        } else {
                            // Consent is saved under the dialog text, matching the check in
                            // startActivityWithCheckedAccess.
                            GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);
                            SharedPreferences.Editor prefsEditor = App.preferences.edit();
                            prefsEditor.putBoolean(App.WasAccessControlAcceptedKey + accessControl.getText(), true);
                            prefsEditor.apply();
                            processDashboardFeature(context, feature, featureName, accessControl, articleNumber);
                        }
                        break;
                    // Cancelling only records the analytics event; the feature is not opened.
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked, nothing to do
                        GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Action_No, featureName);
                        break;
                    default:
                        break;
                }
            }
        };

        // The title is only set when one is configured, so an empty title leaves the dialog
        // without one.
        if (!TextUtils.isEmpty(accessControl.getTitle())) {
            alert.setTitle(accessControl.getTitle());
        }

        alert.setMessage(showErrorMessage ? accessControl.getFailed() : accessControl.getText()).setPositiveButton(accessControl.getPositive(),
                accessControlListener).setNegativeButton(accessControl.getNegative(), accessControlListener).show();

    }

    /**
     * Re-registers with the server, drops the old feature cache and starts a reload; the feature
     * opens only when the reload's bus event arrives.
     */
    public void updateAllCacheAndPossiblyStartActivity(final Context context) {
        //Update registration with content group
        ServiceUtils serviceUtils = new ServiceUtils();
        serviceUtils.sendRegistrationToServer(context);

        //Remove old feature cache
        CacheUtil.removeCache();

        loadNewCache(context);
    }

    /**
     * Order matters: disabled and Chat features are forbidden before authentication is considered,
     * and login is checked before role rights. For example, a chat feature with authentication off
     * still returns AccessForbidden.
     */
    public static AuthOidcLoginState getAuthOidcLoginState(String featureName) {
        BaseConfig config = new ConfigModuleWrapper(featureName);
        if (!config.isEnabled()) { // if disabled by active-flag
            return AuthOidcLoginState.AccessForbidden;
        }
        if (config.getFeature() == Feature.Chat) { // if chat
            return AuthOidcLoginState.AccessForbidden;
        }
        if (!config.isAuthenticationEnabled()) { // if not need authorization
            return AuthOidcLoginState.AccessAllowed;
        }
        if (!PeAuthManager.getInstance().isLoggedIn()) { // if login
            return AuthOidcLoginState.NeedLogin;
        }
        if (!PeAuthManager.getInstance().checkAccessRights(config)) { // for role bases authorization
            return AuthOidcLoginState.AccessForbidden;
        }
        return AuthOidcLoginState.AccessAllowed;
    }

    /**
     * Text and analytics category come from the first AuthOidc feature's config; featureName only
     * goes into the analytics label.
     */
    public static void showErrorOidcAuthDialog(final Context context, String featureName) {
        AppConfig appConfig = new AppConfig();
        String feature = PEConfigReader.getFirstFeatureName(Feature.AuthOidc);
        AuthOidcConfig config = new AuthOidcConfig(feature);

        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.AuthOidcAuthorizingAction, MLFGaIntStrings.AuthOidcMissingAuthorizingLabel + featureName);
        AlertDialogHelper.showDialog(context, null, config.getNotAuthorizedText(),
                appConfig.getOkButtonText(), null);
    }

    /**
     * Shown when the chat user is logged in for a different person list; title, body and analytics
     * come from the chat config.
     */
    private void showErrorAuthDialog(final Context context, String featureName) {
        AppConfig appConfig = new AppConfig();
        ChatConfig chatConfig = ChatUtil.getChatConfig();

        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.NotAutorizedLabel);
        AlertDialogHelper.showDialog(context, chatConfig.getLoginTitle(), chatConfig.getNotAuthorizedBody(),
                appConfig.getOkButtonText(), null);
    }

    /**
     * Offline, only the no-internet dialog appears, so the feature is not opened and the
     * completion handler is not called.
     */
    private void loadNewCache(final Context context) {
        if (NetworkStateUtil.isOnline(context)) {
            // Registered only for this reload; dataLoaded unregisters once it arrives.
            BusProvider.getInstance().register(this);
            listen = true;

            // Create an intent to cache data service
            Intent intent = new Intent(context, PEDataService.class);
            intent.setAction("de.rennemex.actions.ACTION_GET_ALL_DATA");
            AppConfig appConfig = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(context, appConfig.getDataUpdatingBody());
            progressTextDialog.show();

            // Stop any previous instances of service and restart
            ServiceUtils.stopService(context, intent);
            ServiceUtils.startService(context, intent);
        } else {
            AppConfig appConfig = new AppConfig();
            AlertDialogHelper.showDialog(context, null, appConfig.getNoInternetBody(), appConfig.getOkButtonText(), null);
        }
    }

    /**
     * Reopens the remembered feature with a null article so the article number is resolved again
     * from config with the new group prefix; it uses the application context because the starting
     * activity may be gone.
     */
    @Subscribe
    public void dataLoaded(final AllModuleDataLoaded result) {
        handler.post(() -> {
            if (listen) {
                listen = false;
                BusProvider.getInstance().unregister(this);
                progressTextDialog.hide();

                // Failures while opening are only logged, and the finally block still reports
                // completion with true.
                try {
                    AccessControl accessControl = new AccessControl(featureName);
                    processDashboardFeature(App.getInstance(), featureType, featureName, accessControl, null);
                } catch (Exception e) {
                    Logger.LogDebug(e.getLocalizedMessage());
                } finally {
                    if (dataLoadedCompletionHandler != null) {
                        dataLoadedCompletionHandler.onComplete(true, null);
                    }
                }
            }
        });
    }

    /**
     * Must be set before the reload finishes to be notified; it stays set for later reloads on
     * this instance.
     */
    public void setOnDataLoadedListener(ResultHandler<Boolean> completionHandler) {
        dataLoadedCompletionHandler = completionHandler;
    }
}
