package de.rennemex.mlfbase.utility;

import android.content.Context;

import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;

public class PushUtils {
    /**
     * Gets a push token if there is none and registers it with the portal.
     */
    public static void startPushBroadcast(Context context) {
        ServiceUtils.startPushService(context, GooglePushMobilePortalMobileService.ACTION_REGISTER_TO_GCM_AND_MOBILEPORTAL);
    }
}
