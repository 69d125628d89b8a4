/*
 * Sets up process-wide state when the application starts. onCreate stores the instance and the
 * default shared preferences in statics, loads config.json through PEConfigReader, and copies the
 * API key, device, version and display values into public fields. It then registers the device
 * state receiver and schedules the update alarm. The database session and the chat Retrofit client
 * are built the first time they are requested and then reused. Other code reaches all of this
 * through getInstance() and the static fields, which hold values only after onCreate has run.
 */
package de.rennemex.mlfbase;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import de.rennemex.mlfbase.receiver.DeviceStateReceiver;
import de.rennemex.mlfbase.receiver.UpdateReceiver;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.chat.ChatUtil;

import org.greenrobot.greendao.database.Database;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: loads the config shipped in assets, holds the stored keys and the app-wide
 * clients, and registers the parts that post the device state events.
 */
public class App extends Application {
    /**
     * This key and the next are prefixes, not whole keys: AccessControl.removeAcceptedSettings
     * removes every stored preference whose key starts with either one.
     */
    public static final String AccessControlAcceptedPassword = "AccessControlAcceptedPassword_";
    public static final String WasAccessControlAcceptedKey = "WasAccessControlAccepted_";
    /**
     * These are the keys of the switches that SettingsFragment builds, and the preference library
     * stores their values in the default preferences loaded in onCreate.
     */
    public static final String Setting_GoogleAnalyticsEnabledKey = "Setting_GoogleAnalyticsEnabled";
    public static final String TestDeviceEnabledKey = "TestDeviceEnabled";
    public static final String KioskModeActiveKey = "KioskModeActive";

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    public static SharedPreferences preferences;
    /**
     * Stays null when the config gives no cache API URL, so callers have to check it before use.
     */
    public static MobileServiceClient AzureCacheMobileServiceClient;

    private static App instance;

    /**
     * Loaded from the stored preference at start and then set directly by the kiosk switch
     * listener in SettingsFragment, so it follows the switch without rereading preferences.
     */
    public boolean kioskModeActive;
    public boolean IsSuperstore;
    public int DisplayWidth;
    public float scale;
    public String APIKey;
    public String UniqueID;
    public String Version;
    public String OsVersion;

    private DaoSession daoSession;
    private Retrofit chatRetrofit;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run during the rest of start-up can already call getInstance().
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The config is loaded here, before any of its values are read below.
        PEConfigReader.load(this, "config.json");
        AppConfig appConfig = new AppConfig();
        APIKey = appConfig.getApiKey();
        IsSuperstore = appConfig.isSuperstore();
        kioskModeActive = preferences.getBoolean(KioskModeActiveKey, false);
        // The secure per-device ID, which ChatLoginActivity sends with the chat login.
        UniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        OsVersion = Build.VERSION.RELEASE;
        // If the package info cannot be read, Version becomes an empty string rather than null.
        try {
            Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Version = "";
        }
        // Width is in pixels; scale is the density factor, so 2.0 turns 16 dp into 32 px.
        DisplayWidth = getResources().getDisplayMetrics().widthPixels;
        scale = getResources().getDisplayMetrics().density;

        // An empty or missing URL creates no client, which leaves the static field null.
        if (!TextUtils.isEmpty(appConfig.getAzureApiUrl())) {
            AzureCacheMobileServiceClient = new MobileServiceClient(appConfig.getAzureApiUrl(), APIKey);
        }

        // One receiver handles all three broadcasts and tells them apart by their action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(android.location.LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(new DeviceStateReceiver(), filter);

        UpdateReceiver.scheduleAlarm(this);
    }

    /**
     * The first call opens the database file mlfbase-db, and DaoMaster.OpenHelper creates the
     * table if the file is new; later calls return the cached session.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            Database db = new DaoMaster.OpenHelper(this, "mlfbase-db").getWritableDb();
            daoSession = new DaoMaster(db).newSession();
        }
        return daoSession;
    }

    /**
     * Built once from the chat config's URL. The main-thread executor delivers call callbacks on
     * the UI thread, so ChatLoginActivity can touch views in them. A later change to the chat
     * config does not reach the cached client.
     */
    public Retrofit getChatRetrofit() {
        if (chatRetrofit == null) {
            ChatConfig chatConfig = ChatUtil.getChatConfig();
            chatRetrofit = new Retrofit.Builder().baseUrl(chatConfig.getChatUrl())
                    .callbackExecutor(ContextCompat.getMainExecutor(this))
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return chatRetrofit;
    }
}
