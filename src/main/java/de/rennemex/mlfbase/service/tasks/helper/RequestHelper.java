/*
 * Wraps OkHttp to build GET and POST requests, either executing them on the calling thread and
 * returning the Response, or enqueueing them with a caller's Callback. Every method builds a new
 * OkHttpClient: getResponseFromUrl(String, String) and loadAsync use 20-second connect and read
 * timeouts, the query-map getResponseFromUrl uses 10 seconds, and the rest use createOKHttpClient.
 * Enqueueing methods report an exception thrown while building by calling onFailure with a null
 * Call and an IOException carrying the message. Synchronous methods log and return null instead.
 * The buildCall helpers assemble headers, query string or form body and are shared by the async
 * and sync variants.
 */
package de.rennemex.mlfbase.service.tasks.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestHelper {
	public static RequestHelper instance;
	
	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static RequestHelper getInstance() {
		if(instance == null) instance = new RequestHelper();
		return instance;
	}

    /**
     * Plain GET with no extra headers.
     */
    public Response getResponseFromUrl(final String urlInput) {
        return getResponseFromUrl(urlInput, null);
    }

	/**
	 * A non-empty key adds form content type, JSON accept, UTF-8 charset and an OAuth consumer-key
	 * Authorization header. Only IOException is caught, so an exception from an invalid URL
	 * reaches the caller. A returned Response must be closed by the caller.
	 */
	public Response getResponseFromUrl(final String urlInput, final String peApiKey) {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.build();

        Request request;
		try{
			if(!TextUtils.isEmpty(peApiKey)) {
				request = new Request.Builder()
						.addHeader("Content-Type", "application/x-www-form-urlencoded")
						.addHeader("Accept", "application/json")
						.addHeader("Accept-Charset", "utf-8")
						.addHeader("Authorization", "OAuth oauth_consumer_key=\"" + peApiKey + "\"")
						.url(urlInput)
						.build();
			}
			else request = new Request.Builder().url(urlInput).build();
			// execute blocks, so this must run off the Android main thread.
			return client.newCall(request).execute();
		}catch (IOException e) {
			Logger.LogError("Loading of url in getResponseFromUrl failed (1): " + urlInput);
			return null;
		}
	}

    /**
     * Sends the same request as getResponseFromUrl(String, String) but enqueued, and any exception
     * while building, such as an invalid URL, goes to onFailure.
     */
    public void loadAsync(final String urlInput, final String peApiKey, Callback responseCallback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request;
        try{
            if(!TextUtils.isEmpty(peApiKey)) {
                request = new Request.Builder()
						.addHeader("Content-Type", "application/x-www-form-urlencoded")
						.addHeader("Accept", "application/json")
						.addHeader("Accept-Charset", "utf-8")
						.addHeader("Authorization", "OAuth oauth_consumer_key=\"" + peApiKey + "\"")
						.url(urlInput)
						.build();
			}
			else request = new Request.Builder().url(urlInput).build();
            client.newCall(request).enqueue(responseCallback);
        }catch (Exception e) {
            Logger.LogError("Loading of url in loadAsync failed (2): " + urlInput);
            // The Call passed is null, so callbacks must not use it on this path.
            responseCallback.onFailure(null, new IOException(e.getMessage()));
        }
    }
	
	/**
	 * Uses the shortest timeouts here, 10 seconds; a null queryParams sends the URL unchanged.
	 */
	public void getResponseFromUrl(final String urlInput, final Map<String, String> queryParams, Callback responseCallback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

		try{
			// HttpUrl.parse yields null for a malformed URL. The resulting exception goes to
			// responseCallback.onFailure. Query values added here are URL-encoded.
			HttpUrl.Builder urlBuilder = HttpUrl.parse(urlInput).newBuilder();
			if(queryParams != null) for(Map.Entry<String, String> entry : queryParams.entrySet())
				urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
	
			Request request = new Request.Builder().url(urlBuilder.build()).build();
			client.newCall(request).enqueue(responseCallback);
		}catch (Exception e) {
			Logger.LogError("Loading of url in getResponseFromUrl() failed (3): " + urlInput);
			responseCallback.onFailure(null, new IOException(e.getMessage()));
		}
	}
	/**
	 * Sends a GET whose only added header is Cache-Control: no-cache.
	 */
	public void buildGetRequest(final String urlInput, Callback responseCallback) {
		OkHttpClient client = createOKHttpClient();
		// Failures are logged and passed to the callback's onFailure. The same holds for the other
		// enqueueing builders below.
		try{
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.addHeader("Cache-Control", "no-cache");
			client.newCall(requestBuilder.url(urlInput).build()).enqueue(responseCallback);
		}catch (Exception e) {
			Logger.LogError("Loading of url in buildGetRequest() failed (3A): " + urlInput);
			responseCallback.onFailure(null, new IOException(e.getMessage()));
		}
	}

	/**
	 * A null jsonObject throws on toString, and that exception goes to onFailure like any other
	 * building error.
	 */
	public void buildPostRequest(final String urlInput, final JsonObject jsonObject, Callback responseCallback) {
		OkHttpClient client = createOKHttpClient();
		try{
			Request.Builder requestBuilder = new Request.Builder();
			// set general headers
			requestBuilder.addHeader("Cache-Control", "no-cache");

			// The media type has no charset, so OkHttp encodes the string as UTF-8 and adds that
			// charset to the header.
			RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
			client.newCall(requestBuilder.url(urlInput).post(body).build()).enqueue(responseCallback);
		}catch (Exception e) {
			Logger.LogDebug("Loading of url in buildPostRequest() failed (4): " + urlInput);
			responseCallback.onFailure(null, new IOException(e.getMessage()));
		}
	}

	/**
	 * Serialises the map as one flat JSON object of string values, so nested objects cannot be
	 * sent this way.
	 */
	public void buildPostRequest(final String urlInput, final Map<String, String> jsonObject, Callback responseCallback) {
        OkHttpClient client = createOKHttpClient();
        try{
            Request.Builder requestBuilder = new Request.Builder();
            // set general headers
            requestBuilder.addHeader("Cache-Control", "no-cache");

            // A map of a=1 becomes {"a":"1"}; values stay strings.
            JSONObject json = new JSONObject(jsonObject);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            client.newCall(requestBuilder.url(urlInput).post(body).build()).enqueue(responseCallback);
        }catch (Exception e) {
            Logger.LogDebug("Loading of url in buildPostRequest() failed (5): " + urlInput);
            responseCallback.onFailure(null, new IOException(e.getMessage()));
        }
    }

	/**
	 * Caller headers are added after no-cache with addHeader, which appends, so a caller
	 * Cache-Control gives a second value rather than replacing it.
	 */
	public void buildJsonBodyPostRequest(final String urlInput, final Map<String, String> headerParams, final Map<String, String> jsonObject, Callback responseCallback) {
		OkHttpClient client = createOKHttpClient();
		try{
			Request.Builder requestBuilder = new Request.Builder();
			// set general headers
			requestBuilder.addHeader("Cache-Control", "no-cache");

			if(!CollectionUtils.isEmpty(headerParams)) {
				for(Map.Entry<String, String> entry : headerParams.entrySet()) {
					requestBuilder.addHeader(entry.getKey(), entry.getValue());
				}
			}

			JSONObject json = new JSONObject(jsonObject);

			MediaType JSON = MediaType.parse("application/json");
			RequestBody body = RequestBody.create(JSON, json.toString());

			client.newCall(requestBuilder.url(urlInput).post(body).build()).enqueue(responseCallback);
		}catch (Exception e) {
			Logger.LogDebug("Loading of url in buildJsonPostRequest() failed (6): " + urlInput);
			responseCallback.onFailure(null, new IOException(e.getMessage()));
		}
	}

	public void buildFormBodyPostRequest(final String urlInput, final Map<String, String> headerParams, final Map<String, String> bodyParams, Callback responseCallback) {
		try{
			// Building can throw, for an invalid URL for example, before anything is sent; the
			// catch passes that to onFailure.
			Call call = buildCallForFormBodyPostRequest(urlInput, headerParams, bodyParams);
			call.enqueue(responseCallback);
		}catch (Exception e) {
			Logger.LogDebug("Loading of url in buildFormBodyPostRequest() failed (7): " + urlInput);
			responseCallback.onFailure(null, new IOException(e.getMessage()));
		}
	}

	/**
	 * Returns null for any exception, both while building and from execute, so callers cannot tell
	 * the cases apart; a non-null Response must be closed.
	 */
	public Response buildFormBodyPostRequest(final String urlInput, final Map<String, String> headerParams, final Map<String, String> bodyParams) {
		try{
			Call call = buildCallForFormBodyPostRequest(urlInput, headerParams, bodyParams);
			return call.execute();
		}catch (Exception e) {
			Logger.LogDebug("Loading of url in buildFormBodyPostRequest() failed (8): " + urlInput);
			return null;
		}
	}

	/**
	 * Enqueued form of the GET below, sharing buildCallForGetRequest.
	 */
	public void buildGetRequest(final String urlInput, final Map<String, String> headerParams, final Map<String, String> queryParams, Callback responseCallback) {
        try{
            Call call = buildCallForGetRequest(urlInput, headerParams, queryParams);
            call.enqueue(responseCallback);
        }catch (Exception e) {
            Logger.LogDebug("Loading of url in buildGetRequest() failed (9): " + urlInput);
            responseCallback.onFailure(null, new IOException(e.getMessage()));
        }
    }

	/**
	 * Blocking GET; returns null on any exception, as the form POST above does.
	 */
	public Response buildGetRequest(final String urlInput, final Map<String, String> headerParams, final Map<String, String> queryParams) {
		try{
			Call call = buildCallForGetRequest(urlInput, headerParams, queryParams);
			return call.execute();
		}catch (Exception e) {
			Logger.LogDebug("Loading of url in buildGetRequest() failed (10): " + urlInput);
			return null;
		}
	}

	/**
	 * Headers follow the no-cache header, and query parameters are added by string concatenation.
	 */
	private Call buildCallForGetRequest(String urlInput, Map<String, String> headerParams, Map<String, String> queryParams) {
        OkHttpClient client = createOKHttpClient();
        Request.Builder requestBuilder = new Request.Builder();

        // set general headers
        requestBuilder.addHeader("Cache-Control", "no-cache");

        if(!CollectionUtils.isEmpty(headerParams)) {
            for(Map.Entry<String, String> entry : headerParams.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (!CollectionUtils.isEmpty(queryParams)) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                // Keys are appended as given, values URL-encoded. "?" starts the query unless
                // the URL already has one. A base ending in "/p" with a=1 and b=2 gives
                // ".../p?a=1&b=2", in map iteration order.
                if (!urlInput.contains("?")) {
                    urlInput += String.format("?%s=%s", entry.getKey(), Uri.encode(entry.getValue()));
                } else {
                    urlInput += String.format("&%s=%s", entry.getKey(), Uri.encode(entry.getValue()));
                }
            }
        }
        // The finished string is parsed only here, so an invalid URL throws from this line and the
        // callers' catch handles it.
        return client.newCall(requestBuilder.url(urlInput).build());
    }

	/**
	 * Public so a caller can take the Call itself, to execute or cancel it.
	 */
	public Call buildCallForFormBodyPostRequest(String urlInput, Map<String, String> headerParams, Map<String, String> bodyParams) {
		OkHttpClient client = createOKHttpClient();
		Request.Builder requestBuilder = new Request.Builder();
		// set general headers
		requestBuilder.addHeader("Cache-Control", "no-cache");

		if(!CollectionUtils.isEmpty(headerParams)) {
			for(Map.Entry<String, String> header : headerParams.entrySet()) {
				requestBuilder.addHeader(header.getKey(), header.getValue());
			}
		}

		FormBody.Builder formBuilder = new FormBody.Builder();
		if (!CollectionUtils.isEmpty(bodyParams)) {
			for (Map.Entry<String, String> param : bodyParams.entrySet()) {
				// addEncoded treats keys and values as already percent-encoded, so a value such as
				// "%20" is sent as is, not encoded again.
				formBuilder.addEncoded(param.getKey(), param.getValue());
			}
		}
		// With no parameters the form body is empty, yet the request is still sent as a POST.
		RequestBody formBody = formBuilder.build();
		return client.newCall(requestBuilder.url(urlInput).post(formBody).build());
	}

	/**
	 * Called once per request, so no connection pool or settings are shared between calls;
	 * 20-second connect, 40-second read and write timeouts.
	 */
	private OkHttpClient createOKHttpClient() {
		return new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).build();
	}
}
