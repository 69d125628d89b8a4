/*
 * Hosts the settings screen. onStart places a SettingsFragment flagged with the advanced mode
 * taken from the launching intent, and five quick taps on a menu item open PinActivity. The cache
 * methods either ask the server to refresh its caches, through the cache service or the Azure
 * mobile service client as AppConfig decides, or delete locally stored images and articles. The
 * chat and OIDC logout flows both lead to reset, which clears local state and starts a full data
 * reload through loadNewCache. The listen flag and the shared progress dialog tie that reload to
 * dataLoaded, which finishes the logout when the AllModuleDataLoaded bus event arrives.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControl;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.PeCacheService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.JsonCallback;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.SettingsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;

public class SettingsActivity extends BaseAppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set from the launching intent's advancedsettings extra. It selects the fragment's advanced
     * argument and the analytics suffix, and when true it keeps the options menu from showing.
     */
    private boolean inAdvancedMode = false;
    /**
     * Preference key that disableLogoutButton looks up to find the logout button.
     */
    public static final String LOGOUT_BUTTON_KEY_NAME = "LOGOUT_BUTTON_KEY";
    private ConfigModuleWrapper configWrapper;
    private String featureName;
    private AppConfig appConfig;
    /**
     * Set by loadNewCache just before the data service starts and consumed once by dataLoaded.
     * Only a reload started from this activity triggers the logout follow-up, and the flag stays
     * false when the device is offline.
     */
    private boolean listen;
    /**
     * Shared by loadNewCache and dismissContact, and each of them overwrites it with a new dialog.
     * For this reason dataLoaded hides the reload dialog before dismissContact replaces it.
     */
    private ProgressBarWithTextHandler progressTextDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        featureName = Feature.Settings.name();
        this.setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        this.appConfig = new AppConfig();
        this.configWrapper = new ConfigModuleWrapper(featureName);
        // Without the extra the activity opens in normal mode. The default passed to
        // getBooleanExtra is the current false value.
        if (getIntent().hasExtra("advancedsettings")) {
            inAdvancedMode = getIntent().getBooleanExtra("advancedsettings", inAdvancedMode);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In advanced mode the suffix is appended only to the second tracking argument, so both
        // modes share the same first analytics title.
        String mode = "";
        if (inAdvancedMode) {
            mode = MLFGaIntStrings.SettingsAdvancedModeSuffix;
        }
        GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + mode, configWrapper.getTitle());

        // Runs on every start, so coming back to the activity replaces the fragment with a fresh
        // one built from the current mode.
        Bundle argBundle = new Bundle(2);
        argBundle.putBoolean("advanced", inAdvancedMode);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(argBundle);

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Tap counter and window start for the advanced-settings menu item, kept across calls to
     * onOptionsItemSelected.
     */
    private int advancedSettingsClickCount = 0;
    private long advancedSettingsClickLastTimestamp = 0;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        DrawableUtil.setMenuItemsColor(menu);
        // Returning false keeps the menu from being shown. The menu therefore appears only outside
        // advanced mode and only when at least one of the three visibility flags is set.
        if (!inAdvancedMode && (
                PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible") ||
                        PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible") ||
                        PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible")
        )) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_advancedsettings) {
            // The first tap only stamps the time, and the time check runs from the fifth tap on.
            // Example: taps at 0, 500, 900, 1400 and 2000 ms reach count 5 with 2000 ms elapsed,
            // which is within 3000, so PinActivity opens. If the fifth tap comes at 3500 ms, the
            // counter drops to 1 with no timestamp. The next tap then stamps the time at count 2,
            // and three more taps are needed to reach the check again.
            advancedSettingsClickCount++;
            if (advancedSettingsClickLastTimestamp == 0) {
                advancedSettingsClickLastTimestamp = System.currentTimeMillis();
            } else if (advancedSettingsClickCount >= 5) {
                long timeNow = System.currentTimeMillis();
                if (timeNow - advancedSettingsClickLastTimestamp <= 3000) {
                    Intent intent = new Intent(this, PinActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    startActivity(intent);
                    return true;
                } else {
                    advancedSettingsClickCount = 1;
                    advancedSettingsClickLastTimestamp = 0;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the three caches is refreshed only when its Settings flag is enabled. AppConfig
     * decides per cache whether the cache service or the Azure mobile service client handles it,
     * and the completion callbacks only log.
     */
    public void resetAzureCache() {
        AppConfig config = new AppConfig();
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateConfigCacheEnabled")) {
            if (config.isCacheServiceConfigActive()) {
                PeCacheService.updateConfig(App.getInstance().APIKey, o -> Logger.Log("Refresh CacheService Config"));
            } else {
                refreshAzureConfigCache(o -> Logger.Log("Refresh Azure Cache Config"));
            }
        }
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateArticleCacheEnabled")) {
            if (config.isCacheServiceArticlesActive()) {
                PeCacheService.updateArticles(App.getInstance().APIKey, o -> Logger.Log("Refresh CacheService Articles"));
            } else {
                refreshAzureArticleCache(o -> Logger.Log("Refresh Azure Cache Articles"));
            }
        }
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateImageCacheEnabled")) {
            if (config.isCacheServiceImagesActive()) {
                PeCacheService.updateImages(App.getInstance().APIKey, o -> Logger.Log("Refresh CacheService Images"));
            } else {
                refreshAzureImageCache(o -> Logger.Log("Refresh Azure Cache Images"));
            }
        }
    }

    /**
     * Posts a body of the form {"App": key} to the refreshconfigcache API with no query
     * parameters. When the Azure client is null, no request is sent and completion is never
     * called.
     */
    void refreshAzureConfigCache(final JsonCallback completion) {
        List<Pair<String, String>> parameters = new ArrayList<>();
        String json = "{\"App\": \"" + App.getInstance().APIKey + "\"}";
        JsonObject body = (JsonObject) JsonParser.parseString(json);
        if (App.AzureCacheMobileServiceClient != null) {
            App.AzureCacheMobileServiceClient.invokeApi("refreshconfigcache", body, "POST", parameters, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    // Completion receives null on success and failure alike, and an error is only
                    // printed after it.
                    completion.onCompleted(null);
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same request pattern as refreshAzureConfigCache, aimed at the refresharticlecache API.
     */
    void refreshAzureArticleCache(final JsonCallback completion) {
        List<Pair<String, String>> parameters = new ArrayList<>();
        String json = "{\"App\": \"" + App.getInstance().APIKey + "\"}";
        JsonObject body = (JsonObject) JsonParser.parseString(json);
        if (App.AzureCacheMobileServiceClient != null) {
            App.AzureCacheMobileServiceClient.invokeApi("refresharticlecache", body, "POST", parameters, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    completion.onCompleted(null);
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same request pattern as refreshAzureConfigCache, aimed at the refreshimagecache API.
     */
    void refreshAzureImageCache(final JsonCallback completion) {
        List<Pair<String, String>> parameters = new ArrayList<>();
        String json = "{\"App\": \"" + App.getInstance().APIKey + "\"}";
        JsonObject body = (JsonObject) JsonParser.parseString(json);
        if (App.AzureCacheMobileServiceClient != null) {
            App.AzureCacheMobileServiceClient.invokeApi("refreshimagecache", body, "POST", parameters, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    completion.onCompleted(null);
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Images and article rows are removed only when their flags are set, yet the confirmation
     * message is shown in every case.
     */
    public void clearLocalCache() {
        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearImageCacheEnabled")) {
            new ImageCacheUtils().removeAllImages();
        }
        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearArticleCacheEnabled")) {
            List<CacheModel> list = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
            // Skips the delete transaction when the article cache table holds no rows.
            if (!CollectionUtils.isEmpty(list)) {
                App.getInstance().getDaoSession().getCacheModelDao().deleteInTx(list);
            }
        }
        // The config cache flag is read, but no config cache is cleared
        PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearConfigCacheEnabled");

        String message = PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearMessage");
        AlertDialogHelper.showDialog(this, false, null,
                null,
                message,
                "OK",
                null);
    }

    /**
     * With chat enabled, the logout waits for YES in the confirmation dialog and is tracked. With
     * chat disabled, reset runs at once without asking.
     */
    public void logoutChat() {
        ChatConfig chatConfig = ChatUtil.getChatConfig();
        if (chatConfig.isEnabled()) {
            AlertDialogHelper.showDialog(this, false, result -> {
                if (result == DialogResult.YES) {
                    GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), featureName), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatExplationLabel);
                    reset();
                }
            }, chatConfig.getDismissTitle(), chatConfig.getDismissBody(), chatConfig.getContinueButton(), appConfig.getCancelButtonText());
        } else {
            this.reset();
        }
    }

    /**
     * Does nothing unless the auth provider is OIDC and a user is logged in. Otherwise it follows
     * the same confirm-then-reset flow as logoutChat, using the settings texts.
     */
    public void logoutAuthOidc() {
        SettingsConfig config = BaseConfig.createSettingsConfig();
        if (PeAuthManager.getInstance().isAuthProviderOidc() && PeAuthManager.getInstance().isLoggedIn()) {
            AlertDialogHelper.showDialog(this, false, result -> {
                if (result == DialogResult.YES) {
                    GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.SettingLogOutAction, MLFGaIntStrings.SettingExplanationLabel);
                    reset();
                }
            }, config.getLogoutTitle(), config.getLogoutBody(), appConfig.getContinueButtonText(), appConfig.getCancelButtonText());
        }
    }

    /**
     * The first two branches run the same steps: remove accepted access settings, clear the cache,
     * start a reload, empty the content group and send a fresh registration. For OIDC these steps
     * run on the UI thread after the asynchronous logout returns, whatever its error. Without OIDC
     * they run only when a content group is set. The chat contact is dismissed directly only when
     * neither case applies; otherwise dataLoaded dismisses it after the reload.
     */
    private void reset(){
        if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            PeAuthManager.getInstance().logout((response, ex) -> runOnUiThread(() -> {
                Logger.LogDebug("Setting: Logout " + (ex != null ? ex.getLocalizedMessage():""));
                AccessControl.removeAcceptedSettings();
                CacheUtil.removeCache();
                loadNewCache(SettingsActivity.this);
                ContentGroup.getInstance().edit().setGroup("").apply();
                new ServiceUtils().sendRegistrationToServer(SettingsActivity.this);
            }));
        } else if (!TextUtils.isEmpty(ContentGroup.getInstance().getGroup(""))) {
            AccessControl.removeAcceptedSettings();
            CacheUtil.removeCache();
            loadNewCache(SettingsActivity.this);
            ContentGroup.getInstance().edit().setGroup("").apply();
            new ServiceUtils().sendRegistrationToServer(SettingsActivity.this);
        } else if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled()) {
            dismissContact();
        }
    }

    /**
     * Shows a progress dialog, then asks the chat backend to dismiss the contact. The request
     * carries the API key, the chat user, the device unique ID and the chat token.
     */
    private void dismissContact() {
        ChatConfig chatConfig = ChatUtil.getChatConfig();
        final ChatUtil chatUtil = new ChatUtil();
        progressTextDialog = new ProgressBarWithTextHandler(this, chatConfig.getLoggingOutMessage());
        progressTextDialog.show();
        try {
            App.getInstance().getChatRetrofit().create(ContactService.class).dismiss(new ContactBody(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), App.getInstance().UniqueID, ChatPrefs.getInstance().getToken())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    progressTextDialog.hide();
                    // On success, the local chat state is logged out with message id and modified
                    // date set to 0. Cached chat data is removed and the logout button disabled
                    // before the success dialog appears.
                    if (ChatHttpStatusCode.isSuccess(response.code())) {
                        ChatPrefs.getInstance().edit().logOut().setMessageId(0).setModifiedDate(0).apply();
                        chatUtil.removeAllCache();
                        disableLogoutButton();
                        GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatSuccessLabel);
                        AlertDialogHelper.showDialog(SettingsActivity.this,
                                false,
                                null,
                                chatConfig.getDismissTitle(),
                                chatConfig.getDismissSuccessBody(),
                                appConfig.getOkButtonText(),
                                ""
                                );
                    } else {
                        // Any non-success status code is handled the same way as a network
                        // failure.
                        dismissFailed(chatConfig);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressTextDialog.hide();
                    dismissFailed(chatConfig);
                }
            });
        } catch (Exception e) {
            // An exception while building or queuing the call only hides the progress and logs the
            // error; no dialog is shown.
            progressTextDialog.hide();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Tracks the error label and shows the dismiss error text. The callers hide the progress
     * dialog before calling this.
     */
    private void dismissFailed(ChatConfig chatConfig) {
        GA.trackEvent(ContentGroupUtil.formatWithContentGroup(chatConfig.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatErrorLabel);
        AlertDialogHelper.showDialog(this,
                false,
                null,
                chatConfig.getDismissTitle(),
                chatConfig.getDismissErrorBody(),
                appConfig.getOkButtonText(),
                ""
                );
    }

    /**
     * When online, sets listen, shows a progress dialog and restarts PEDataService with the
     * get-all-data action; a service that is already running is stopped before the new start. When
     * offline, only a no-internet dialog appears and listen stays unchanged, so dataLoaded does
     * not run the follow-up.
     */
    public void loadNewCache(final Context context) {
        if (NetworkStateUtil.isOnline(context)) {
            listen = true;
            Intent msgIntent = new Intent(context, PEDataService.class);
            msgIntent.setAction("de.rennemex.actions.ACTION_GET_ALL_DATA");
            AppConfig appConfig = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(context, appConfig.getDataUpdatingBody());
            progressTextDialog.show();
            ServiceUtils.stopService(context, msgIntent);
            ServiceUtils.startService(context, msgIntent);
        } else {
            AppConfig appConfig = new AppConfig();
            AlertDialogHelper.showDialog(context, false, null, null, appConfig.getNoInternetBody(), appConfig.getOkButtonText(), null);
        }
    }

    /**
     * Handler for the Otto bus event that signals all module data has loaded. The work is moved to
     * the UI thread because it touches dialogs and the fragment.
     */
    @Subscribe
    public void dataLoaded(final AllModuleDataLoaded event) {
        runOnUiThread(() -> {
            if (SettingsActivity.this.listen) {
                // Clearing the flag first means any later event for the same reload is ignored.
                SettingsActivity.this.listen = false;
                if (progressTextDialog != null) {
                    progressTextDialog.hide();
                }
                BannerFragment.getInstance().initialize();
                // A logged-in chat user is dismissed now, and dismissContact disables the logout
                // button if that succeeds. Otherwise the button is disabled at once, unless an
                // OIDC user is still logged in.
                if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled()) {
                    dismissContact();
                } else if (!PeAuthManager.getInstance().isAuthProviderOidc() || !PeAuthManager.getInstance().isLoggedIn()) {
                    disableLogoutButton();
                }
                // When the provider is OIDC and nobody is logged in any more, the reload followed
                // an OIDC logout, so the logout success message is shown and tracked.
                if (PeAuthManager.getInstance().isAuthProviderOidc() && !PeAuthManager.getInstance().isLoggedIn()) {
                    SettingsConfig config = BaseConfig.createSettingsConfig();
                    AlertDialogHelper.showDialog(SettingsActivity.this,
                            config.getLogoutTitle(),
                            config.getLogoutSuccessBody(),
                            appConfig.getOkButtonText(),
                            null);
                    GA.trackEvent(ContentGroupUtil.formatWithContentGroup(config.getTitleAnalytics(), ""), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.SuccessfulLabel);
                }
            }
        });
    }

    /**
     * Assumes the first fragment in the manager is the preference fragment placed by onStart. The
     * button is disabled only when the logout key resolves to a ButtonPreference.
     */
    private void disableLogoutButton() {
        PreferenceFragmentCompat preferenceFragment = (PreferenceFragmentCompat) getSupportFragmentManager().getFragments().get(0);
        Preference preference = preferenceFragment.findPreference(LOGOUT_BUTTON_KEY_NAME);
        if (preference != null && preference instanceof ButtonPreference) {
            ((ButtonPreference) preference).getButton().setEnabled(false);
        }
    }

    /**
     * Required by the listener interface; no preference change triggers any action here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
