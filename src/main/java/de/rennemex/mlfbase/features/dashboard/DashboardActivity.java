/*
 * Runs the app's dashboard screen: a toolbar, a navigation drawer built from config modules, and
 * two fragments, one for the banner and one for the dashboard. onCreate logs the intent extras and
 * works out the dashboard's feature name, which gets a prefix in kiosk mode. It may forward to a
 * feature the intent asks for, then builds the toolbar and drawer, starts analytics and asks for
 * fine location. The OIDC login flow saves the target feature to shared preferences before it
 * launches, and the result callback reads it back to start that feature. Otto bus handlers reload
 * data or rebuild the dashboard fragment, and several methods share one progress indicator.
 */
package de.rennemex.mlfbase.features.dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.BluetoothStateChangedEvent;
import de.rennemex.mlfbase.bus.events.GpsLocationChangedEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.features.slideInMenu.adapter.NavDrawerItem;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.AuthOidcConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.config.SlideInMenuConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

public class DashboardActivity extends BaseAppCompatActivity {
    /**
     * Both icons are tinted with NavBarFontColor in initToolbarIcons, and the drawer listener
     * swaps between them as the drawer opens and closes.
     */
    private Drawable hamburgerIcon;
    private Drawable naviUpIcon;

    private DrawerLayout drawerLayout;
    /**
     * Built once in onCreate. Each item's index is also the id of its menu item, and the drawer's
     * click handler uses that id to find the item again, so the list must not change order after
     * the menu is built.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    /**
     * onCreate replaces this with the kiosk-prefixed name when kiosk mode is on. This value is
     * used to compare the caller's name, to look up the content group, to filter banner events and
     * as the service's MODULENAME.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();

    /**
     * At most one indicator is referenced. Every place that drops it hides it first and then sets
     * the field to null.
     */
    private ProgressBarHandler progressDialog;
    /**
     * Kept so it can be disposed before a new service is made and again in onDestroy.
     */
    private AuthorizationService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // show hidden data of intent
        if (getIntent().getExtras() != null) {
            // Debug aid that logs every extra key with its value.
            Set<String> keys = getIntent().getExtras().keySet();
            for (String key : keys) {
                Logger.LogDebug("Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }

        // With kiosk mode off this stays "Dashboard". With it on, it becomes whatever
        // addKioskPrefix returns for "Dashboard".
        dashboardFeatureName = App.getInstance().kioskModeActive ? PEConfigReader.addKioskPrefix(Feature.Dashboard.name()) : Feature.Dashboard.name();

        // open the feature requested by the intent
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("SHOW_DIALOG", false)) {

            // Chat opens only if the intent says IS_CHAT and the chat is logged in. A chat intent
            // whose chat is not logged in falls into the else branch and is routed by
            // CALLER_FEATURENAME.
            if (getIntent().getBooleanExtra("IS_CHAT", false) && ChatPrefs.getInstance().isLogged()) {
                Intent i = new Intent(this, ChatsDetailActivity.class);
                i.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
                startActivity(i);
            } else {
                String callerFeatureName = getIntent().getStringExtra("CALLER_FEATURENAME");
                String articleNumber = getIntent().getStringExtra("ARTICLENUMBER");

                // Skips a launch when the caller is this dashboard. A missing CALLER_FEATURENAME
                // gives null, which is not equal, so null is still passed to startActivity. The
                // rest of onCreate still runs, so the dashboard is built under the started screen.
                if (!dashboardFeatureName.equals(callerFeatureName)) {
                    startActivity(callerFeatureName, articleNumber);
                }
            }
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navDrawerItems = getNavDrawerItems();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation button toggles the left drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        // Only open and close matter here. They switch the home indicator between the back arrow
        // and the hamburger.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                // NOP
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // NOP
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setHomeAsUpIndicator(naviUpIcon);
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onDrawerClosed(View drawerView) {
                getSupportActionBar().setHomeAsUpIndicator(hamburgerIcon);
            }
        });

        // Order matters here. initToolbarIcons must run before setHomeButtonStyles, which reads
        // hamburgerIcon, and navDrawerItems, loaded above, must exist before setHomeButtonStyles
        // and addMenuItemsToMenuDrawer read its size and entries.
        initToolbarIcons();
        setActionbarTitleOrImage();
        DrawableUtil.setActionbarStyles(this);
        setHomeButtonStyles();
        addMenuItemsToMenuDrawer();

        // set up google analytices
        try {
            // GA starts only when the setting is on (default true) and the device is either not a
            // test device or IsSuperstore. For example, a test device that is not IsSuperstore
            // skips initializeGa, but the tracking calls below still run. Any exception in this
            // block is only logged.
            if (App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, true) && (!App.preferences.getBoolean(App.TestDeviceEnabledKey, false) || App.getInstance().IsSuperstore)) {
                String trackingId = PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId");

                GA.initializeGa(trackingId);
            }

            GA.screenName = DashboardConfig.getTitleAnalytics();
            GA.featureTitle = DashboardConfig.getTitleAnalytics();
            GA.screenTitle = DashboardConfig.getTitleAnalytics();

            GA.trackView(GA.screenName, GA.featureTitle, GA.screenTitle);
            // StartTime defaults to 0 when the intent does not carry it.
            GA.trackTime(GA.screenName, GA.featureTitle, getIntent().getLongExtra("StartTime", 0));

            // check if device is offline
            if (!NetworkStateUtil.isOnline(this)) {
                GA.trackEvent(MLFGaIntStrings.ErrorCategory, MLFGaIntStrings.ErrorActionConnect, MLFGaIntStrings.ErrorNoConnection);
            } else {
                GA.trackEvent(DashboardConfig.getTitleAnalytics(), MLFGaIntStrings.DashboardMenu_Open_Action, DashboardConfig.getTitleAnalytics());
            }

        } catch (Exception e) {
            Logger.LogError("Activate Google Analytics: " + e.getMessage());
        }

        // Asked on every onCreate for as long as the permission is not granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * A refused fine location offers to open the app's settings.
     */
    ActivityResultLauncher<String> locationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                // A refused permission shows the dialog. A granted one needs no further action.
                if (!granted) {
                    showSettingsDialog();
                }
            });

    /**
     * Both launchers are field initializers, so they are registered while the activity is
     * constructed, before it is started, as the Activity Result API requires. The settings result
     * is passed on to the activity's onActivityResult with a fixed request code.
     */
    ActivityResultLauncher<Intent> settingsResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResult(82053, result.getResultCode(), result.getData()));

    /**
     * Shows a dialog offering to open the app {@link Settings}
     */
    private void showSettingsDialog() {
        // Each button cancels the dialog before acting. Open settings goes to the app's details
        // page, and the other button closes the dashboard.
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.permissions_denied_toast_text)
                .setMessage(R.string.permission_fine_location_rationale_message)
                .setPositiveButton(R.string.permission_open_settings, (dialog, which) -> {
                    dialog.cancel();
                    openSettings();
                })
                .setNegativeButton(R.string.permission_ok, (dialog, which) -> {
                    dialog.cancel();
                    // Declining the rationale finishes this activity.
                    finish();
                })
                .show();
    }

    /**
     * Opens the settings of the app
     */
    private void openSettings() {
        // The URI is "package:" plus this app's package name, which makes the system open this
        // app's details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        settingsResultLauncher.launch(intent);
    }


    /**
     * Every menu or drawer launch goes through startActivity(String, String), so each one passes
     * the access check.
     */
    public void displayMainMenuFeature(String feature, String articleNumber) {
        startActivity(feature, articleNumber);
    }

    /**
     * A feature opened from the menu has no article number.
     */
    public void displayMainMenuFeature(String feature) {
        displayMainMenuFeature(feature, null);
    }

    /**
     * Not an override of Activity.startActivity: it takes a feature name and an article number. A
     * new AccessControlHelper is made for each call and decides how the feature is started.
     */
    private void startActivity(String callerFeatureName, String articleNumber) {
        AccessControlHelper accessControlHelper = new AccessControlHelper();
        accessControlHelper.startActivityWithCheckedAccess(this, callerFeatureName, articleNumber);
    }

    /**
     * The previous service is disposed first so only one is held. The destination is saved before
     * launch because the result callback reads it back from preferences, not from fields.
     */
    public void doOidcAuthorization(AuthorizationRequest authorizationRequest, String callerFeatureName, String articleNumber) {
        if (authService != null) authService.dispose();
        authService = new AuthorizationService(DashboardActivity.this);
        Intent authIntent = authService.getAuthorizationRequestIntent(authorizationRequest);
        saveDestinationFeatureParams(callerFeatureName, articleNumber);

        authActivityResultLauncher.launch(authIntent);
    }

    /**
     * Stored in default SharedPreferences. apply() writes in the background, but the values are
     * readable at once. Putting a null article number removes that key, so reading it back gives
     * the default null.
     */
    private void saveDestinationFeatureParams(String callerFeatureName, String articleNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        prefs.edit()
                .putString("AUTHORIZATION_FEATURENAME", callerFeatureName)
                .putString("AUTHORIZATION_ARTICLENUMBER", articleNumber)
                .apply();
    }

    /**
     * Public and registered as a field initializer. It handles a completed login and also a
     * cancelled or failed one.
     */
    public ActivityResultLauncher<Intent> authActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // there is a response
                        Intent intent = result.getData();
                        // Both are parsed from the same result intent. Only a parsed response goes
                        // on, and the exception, if any, is handed to PeAuthManager with it.
                        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
                        AuthorizationException error = AuthorizationException.fromIntent(intent);

                        if (response != null) {
                            PeAuthManager.getInstance().onAuthorizationCompleted(response, error, (success, authError) -> {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                                // The destination saved by saveDestinationFeatureParams before the
                                // login was launched.
                                String feature = prefs.getString("AUTHORIZATION_FEATURENAME", null);
                                String articleNumber = prefs.getString("AUTHORIZATION_ARTICLENUMBER", null);

                                // The login state after completion decides the path, not the
                                // success flag passed to the callback.
                                if (PeAuthManager.getInstance().isLoggedIn()) {
                                    // is connected - update all caches
                                    runOnUiThread(() -> {
                                        AccessControlHelper accessControlHelper = new AccessControlHelper();
                                        // The saved feature starts once the caches report back,
                                        // whatever the success value is.
                                        accessControlHelper.setOnDataLoadedListener((success1, error1) -> {
                                            startActivity(feature, articleNumber);
                                        });
                                        accessControlHelper.updateAllCacheAndPossiblyStartActivity(DashboardActivity.this);
                                    });
                                } else {
                                    // user not logged in - show error dialog
                                    AccessControlHelper.showErrorOidcAuthDialog(DashboardActivity.this, feature);
                                }
                            });
                        }
                    } else {
                        // authorization was not completed
                        GA.trackEvent(new AuthOidcConfig(PEConfigReader.getFirstFeatureName(Feature.AuthOidc)).getTitleAnalytics(), MLFGaIntStrings.AuthOidcLogInAction, MLFGaIntStrings.AuthOidcNotAuthorizedLabel);

                        // A cancelled or failed login shows the error dialog for the feature that
                        // asked for it.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                        String feature = prefs.getString("AUTHORIZATION_FEATURENAME", null);

                        AccessControlHelper.showErrorOidcAuthDialog(DashboardActivity.this, feature);
                    }
                }
            });

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu stays empty.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it sends the user to the home screen instead
        // of finishing, so the dashboard stays in its task.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mainIntent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Counts each return to the dashboard as a new screen view.
        GA.trackView(DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleAnalytics());

        // Removes any indicator still showing from before the activity was stopped.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Banner and push start only when a content group is set for this dashboard name. A null
        // or empty group skips both.
        if (!TextUtils.isEmpty(ContentGroup.getInstance().getGroup(dashboardFeatureName))) {
            //Push initialisieren
            BannerFragment.getInstance().initialize();
            PushUtils.startPushBroadcast(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the AuthorizationService created by doOidcAuthorization, if one exists.
        if (authService != null) authService.dispose();

        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both fragments are replaced on every start, so coming back to the dashboard rebuilds
        // them.
        start();
    }

    private void start() {
        replaceBannerFragment();
        replaceDashboardFragment();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Sends the title to the support action bar set up in onCreate.
        getSupportActionBar().setTitle(title);
    }

    @Subscribe
    public void moduleDataLoadListener(final ModuleDataLoadEvent event) {
        // Bus events can arrive on any thread, so the UI work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null model only removes the progress indicator.
                if (event.model == null) {
                    if (progressDialog != null) {
                        progressDialog.hide();
                        progressDialog = null;
                    }
                } else if (event.model.getCategory().equals("AppBanner") && event.model.getFeatureName().equals(dashboardFeatureName)) {
                    if (progressDialog != null) {
                        progressDialog.hide();
                        progressDialog = null;
                    }

                    // Update Baner-Fragment
                    BannerFragment.getInstance().initialize();

                    // Push initialisieren
                    PushUtils.startPushBroadcast(DashboardActivity.this);
                }
            }
        });
    }

    private void setActionbarTitleOrImage() {
        // A title text takes priority. The image is used only when the text is empty, and with
        // neither, the action bar is left as it is.
        String actionbarTitle = DashboardConfig.getTitleText();

        if (!TextUtils.isEmpty(actionbarTitle)) {
            setTitle(actionbarTitle);
            Toolbar toolbar = findViewById(R.id.toolbar);

            if (toolbar != null) {
                // Title and background colours come from the App module's NavBar settings.
                toolbar.setTitleTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor"));
                toolbar.setBackgroundColor(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarBackColor"));
            }

        } else {
            String actionbarImage = DashboardConfig.getTitleImage();

            if (!TextUtils.isEmpty(actionbarImage)) {
                // The image goes into a custom action bar view.
                getSupportActionBar().setCustomView(R.layout.actionbar_dashboard);
                getSupportActionBar().setDisplayShowCustomEnabled(true);

                ImageView actionbarImageView = findViewById(R.id.dashboard_actionbar_image);

                try {
                    actionbarImageView.setImageResource(DrawableUtil.getDrawableIntByName(actionbarImage));
                    // The title is cleared so only the image shows. If the drawable lookup throws,
                    // the exception is printed and the title stays.
                    setTitle("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

/**
 * Finds the TextView whose text equals the toolbar's title. If its params are Toolbar params, it
 * centres it and widens it to DisplayWidth. It returns the view, or null when no child matches.
 */
public static TextView setToolbarTextLayout(Toolbar toolbar) {
    for (int i = 0; i < toolbar.getChildCount(); i++) {
        View child = toolbar.getChildAt(i);

        if (child instanceof TextView) {
            TextView textView = (TextView) child;

            if (textView.getText().equals(toolbar.getTitle())) {
                if (textView.getLayoutParams() instanceof Toolbar.LayoutParams) {
                    Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) textView.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.width = App.getInstance().DisplayWidth;

                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                }

                return textView;
            }
        }
    }
    return null;
}

    private void replaceBannerFragment() {
        BannerFragment bannerFragment = BannerFragment.getInstance();
        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost that
        // the replace can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_banner_placeholder, bannerFragment).commitAllowingStateLoss();
    }

    private void replaceDashboardFragment() {
        // reset the cached instance so a fresh fragment is created
        DashboardFragment.fragment = null;
        DashboardFragment dashboardFragment = DashboardFragment.getInstance();

        // Runs on every onStart and on Bluetooth or GPS events, each time with the new instance
        // created just above.
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_frame_dashboardplaceholder, dashboardFragment).commitAllowingStateLoss();
    }

    public void callServiceShowProgress() {
        // Explicit intent asking PEDataService for this dashboard's module data.
        Intent mServiceIntent = new Intent(DashboardActivity.this,
                PEDataService.class);
        mServiceIntent
                .setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        mServiceIntent.putExtra("MODULENAME", dashboardFeatureName);
        mServiceIntent.putExtra("MODULETYPE", Feature.Dashboard.name());

        // The old indicator is hidden before a new one is shown, so only one stays referenced.
        if (progressDialog != null) progressDialog.hide();
        progressDialog = new ProgressBarHandler(DashboardActivity.this);
        progressDialog.show();

        // Stopping first means a running service is started again with these extras.
        stopService(mServiceIntent);
        startService(mServiceIntent);
    }

    private void initToolbarIcons() {
        //initialize hamburger icon
        hamburgerIcon = ContextCompat.getDrawable(this, (App.getInstance().scale <= 3 ? R.drawable.ic_menu_white_24dp : R.drawable.ic_menu_white_36dp));
        DrawableUtil.applyColorFilter(hamburgerIcon, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));

        // The back arrow shown while the drawer is open, tinted like the hamburger.
        naviUpIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        DrawableUtil.applyColorFilter(naviUpIcon, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
    }

    private void setHomeButtonStyles() {
        // The drawer is usable only when the slide-in menu is enabled and has at least one item.
        // Otherwise it is locked closed and the home button is hidden.
        if (SlideInMenuConfig.getEnabled() && navDrawerItems.size() > 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(hamburgerIcon);
        } else {
            //Menu-Drawer und Menupunkt ausblenden
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void addMenuItemsToMenuDrawer() {
        // Items are added in list order, with id and order both equal to the list index.
        Menu menu = ((NavigationView) findViewById(R.id.navigation)).getMenu();

        for (int i = 0; i < navDrawerItems.size(); i++) {
            // For example, the third item gets id 2, and a click looks up navDrawerItems.get(2) to
            // find its feature name.
            MenuItem menuItem = menu.add(0, i, i, navDrawerItems.get(i).getTitle());
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    displayMainMenuFeature(navDrawerItems.get(menuItem.getItemId()).getName());
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    return true;
                }
            });
        }
    }

    private ArrayList<NavDrawerItem> getNavDrawerItems() {
        ArrayList<NavDrawerItem> itemList = new ArrayList<>();

        // When this is set, modules that already have a dashboard icon are left out of the drawer.
        boolean hideDashBoardItems = SlideInMenuConfig.getHideDashboardFeatures();
        List<String> firstLevelModulesWithIcons = PEConfigReader.firstLevelModulesWithDashboardIcons;

        String title = "";
        for (String module : PEConfigReader.getAllFirstLevelModulesArray()) {
            title = PEConfigReader.getModuleByString(module).getString("Title");

            // A module is kept only if its Title is non-empty and hiding is off or it has no
            // dashboard icon. For example, with hiding on, a titled module listed with an icon is
            // dropped, and a module with no title is always dropped.
            if (!TextUtils.isEmpty(title) && (!hideDashBoardItems || !firstLevelModulesWithIcons.contains(module))) {
                itemList.add(new NavDrawerItem(module, title));
            }
        }

        return itemList;
    }

    /**
     * Start {@link PEDataService} when there is a network connection
     */
    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent connectionSwitchedEvent) {
        // Going offline does nothing. Coming online reloads the dashboard data with a progress
        // indicator.
        if (connectionSwitchedEvent.isOnline) {
            callServiceShowProgress();
        }
    }

    @Subscribe
    public void bluetoothStateChanged(BluetoothStateChangedEvent event) {
        // The Bluetooth state only triggers a rebuild. Whether it is on or off does not change
        // what happens.
        refresh(event.isOn);
    }

    @Subscribe
    public void gpsLocationStateChanged(GpsLocationChangedEvent event) {
        // Same as for Bluetooth: any GPS change rebuilds the dashboard fragment.
        refresh(event.isOn);
    }

    private void refresh(boolean turnedOn) {
        // No fragment is replaced while the activity is finishing.
        if (!isFinishing()) {
            replaceDashboardFragment();
        }
    }
}
