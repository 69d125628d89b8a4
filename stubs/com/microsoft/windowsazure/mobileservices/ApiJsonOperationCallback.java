package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonElement;

/**
 * Part of the small replacement for the Azure Mobile Services client (see MobileServiceClient).
 */
public interface ApiJsonOperationCallback {
    void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response);
}
