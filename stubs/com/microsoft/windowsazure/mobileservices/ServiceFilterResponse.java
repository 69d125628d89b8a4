package com.microsoft.windowsazure.mobileservices;

/**
 * Part of the small replacement for the Azure Mobile Services client (see MobileServiceClient):
 * the HTTP answer of an API call.
 */
public class ServiceFilterResponse {
    private final int status;

    public ServiceFilterResponse(int status) {
        this.status = status;
    }
}
