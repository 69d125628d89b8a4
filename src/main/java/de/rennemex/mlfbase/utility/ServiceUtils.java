package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;

public class ServiceUtils {
    public static final String FOREGROUND_SERVICE_CHANNEL_ID = "mlfbase_foreground_service";
    public static final String FOREGROUND_SERVICE_CHANNEL_READABLE_NAME = "Hintergrunddienste";
    public static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 4711;

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void stopService(Context context, Intent intent) {
        context.stopService(intent);
    }

    /**
     * From Android 8 on, a service started from the background must run in the foreground.
     */
    public static boolean shouldProcessInForeground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Starts the push service with the action, in the foreground where that is required.
     */
    static void startPushService(Context context, String action) {
        Intent intent = new Intent(context, GooglePushMobilePortalMobileService.class);
        intent.setAction(action);
        if (shouldProcessInForeground()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Registers the push token again, with the current tags.
     */
    public void sendRegistrationToServer(Context context) {
        startPushService(context, GooglePushMobilePortalMobileService.ACTION_REGISTER_TO_MOBILEPORTAL);
    }
}
