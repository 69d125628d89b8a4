/*
 * Makes sure the device has a push registration id and then registers it with a notification
 * endpoint by one HTTP GET. Each start may first promote the service to the foreground with an
 * ongoing notification, and the base class then hands the intent to onHandleIntent. The static
 * regid is shared by onHandleIntent, the registration callback and handleRegisterToMobilePortal,
 * which reads it into the URL. The service is on the event bus from onCreate to onDestroy and
 * stops itself when a network event reports offline.
 */
package de.rennemex.mlfbase.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * This service integrates with the GooglePush Service.
 * It handles registration on our GooglePushService.
 */
public class GooglePushMobilePortalMobileService extends PriorityIntentService {
    /**
     * Both actions take the same path in onHandleIntent: a new registration is started only when
     * no id is stored.
     */
    public static final String ACTION_REGISTER_TO_GCM_AND_MOBILEPORTAL = "de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL";
    public static final String ACTION_REGISTER_TO_MOBILEPORTAL = "de.rennemex.actions.REGISTER_TO_MOBILEPORTAL";
    /**
     * Written by onHandleIntent or the registration callback before handleRegisterToMobilePortal
     * runs; that method puts it in place of TOKEN.
     */
    public static String regid;

    public GooglePushMobilePortalMobileService() {
        super("GooglePushAzureMobileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed for connectivityChanged to receive NetworkStateChangedEvent; onDestroy undoes it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before the base class queues the intent, so the
        // notification is shown while work is pending.
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForeground() {
        // Run in the foreground if required.
        if (ServiceUtils.shouldProcessInForeground()) {
            String notificationText = null;
            // The configured text is read only when PEConfigReader has an instance and an app
            // module; when it is missing or empty the string resource is shown.
            if (PEConfigReader.instance != null && PEConfigReader.getAppModule() != null)
                notificationText = new AppConfig().getRegisteringPushText();
            notificationText = TextUtils.isEmpty(notificationText) ? App.getInstance().getString(R.string.registering_push) : notificationText;

            // The channel must exist before a notification uses it; creating one with an id that
            // is already registered does nothing.
            registerNotificationChannel();

            Notification notification = new NotificationCompat.Builder(this, ServiceUtils.FOREGROUND_SERVICE_CHANNEL_ID)
                    .setContentText(notificationText)
                    .setSmallIcon(DrawableUtil.getAppIconResourceId())
                    .setOngoing(true)
                    .build();
            startForeground(ServiceUtils.FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
        }
    }

    private void registerNotificationChannel() {
        // IMPORTANCE_LOW keeps the ongoing notification silent.
        NotificationChannel chan = new NotificationChannel(ServiceUtils.FOREGROUND_SERVICE_CHANNEL_ID,
                ServiceUtils.FOREGROUND_SERVICE_CHANNEL_READABLE_NAME, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
    }

    @Override
    public void onDestroy() {
        // Unregistered before teardown so no bus event reaches a destroyed service.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
        stopForeground(true);
        stopSelf();
    }

    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent event) {
        // Only an offline event acts; online events are ignored.
        if (!event.isOnline) stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REGISTER_TO_GCM_AND_MOBILEPORTAL.equals(action)
                    || ACTION_REGISTER_TO_MOBILEPORTAL.equals(action)) {
                // Make sure we have a registration id
                regid = GCMUtil.getInstance().getRegistrationId(this);
                // With no stored id, registration runs through the callback, and the portal
                // request is made only if it yields a non-empty id; an empty id ends the work with
                // nothing sent.
                if (TextUtils.isEmpty(regid))
                    GCMUtil.getInstance().startRegistration(registrationId -> {
                        GooglePushMobilePortalMobileService.regid = registrationId;
                        if (!TextUtils.isEmpty(registrationId))
                            handleRegisterToMobilePortal();
                    });
                else handleRegisterToMobilePortal();
            }
        }
    }

    /**
     * Builds the Tags list in a fixed order: "Android", the test tag if enabled, "-" plus the app
     * version, then the content group or fallback tag. With the test flag on, version 2.1 and
     * group news this gives Tags=Android,Testgeraet,-2.1,news. Returns true only for HTTP 200.
     */
    private boolean handleRegisterToMobilePortal() {
        // Set the tags with which we register
        String RegisterUrl = "https://notificationservice.example/PushService.ashx?Token=TOKEN&AppName=APPNAME&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION&Tags=Android";

        // Let's have some test devices
        if (App.preferences.getBoolean(App.TestDeviceEnabledKey, false))
            RegisterUrl += ",Testgeraet";

        // Remember the app version
        RegisterUrl += ",-" + App.getInstance().Version;

        // Each Channel gets an EndpointTag
        try {
            // The group tag is added only when the config lists content groups; any exception here
            // is printed and the URL goes on without a group tag.
            if (!new AppConfig().getContentGroups().isEmpty()) {
                String selectedGroup = ContentGroup.getInstance().getMainGroup();

                if (!TextUtils.isEmpty(selectedGroup))
                    RegisterUrl += "," + selectedGroup;
                // No group selected
                else RegisterUrl += "," + "KeineGruppe";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placeholders are replaced only after all tags are appended, and each value is inserted
        // as given; regid is non-empty on both paths that reach here.
        RegisterUrl = RegisterUrl.replace("TOKEN", regid).replace("APPNAME", App.getInstance().APIKey).replace("APPVERSION", App.getInstance().Version).replace("OSVERSION", App.getInstance().OsVersion);
        // Blocking call on the worker thread that handles the intent.
        final Response rp = RequestHelper.getInstance().getResponseFromUrl(RegisterUrl);
        // Only the status code is needed, so the response is closed at once; code() stays readable
        // after close.
        if (rp != null) rp.close();
        // Null means RequestHelper caught an IOException.
        if (rp == null || rp.code() != HttpURLConnection.HTTP_OK) {
            Logger.LogError("REGISTRATION TO MOBILEPORTAL FAILED");
            return false;
        }
        return true;
    }
}
