/*
 * invokeApi puts each parameter in the query and sends the body with the app key in X-App-Key. It
 * calls back on an OkHttp thread: with parsed JSON on a 2xx status, otherwise with an IOException
 * naming the status, or with the network error and no response.
 */
package com.microsoft.windowsazure.mobileservices;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small replacement for the Azure Mobile Services client, which no registry serves: invokeApi
 * sends the JSON body to the custom API "{url}/api/{name}" with the app key and calls back with
 * the JSON answer.
 */
public class MobileServiceClient {
    private final String url;
    private final String appKey;
    private final OkHttpClient client = new OkHttpClient();

    public MobileServiceClient(String url, String appKey) {
        this.url = url;
        this.appKey = appKey;
    }

    public void invokeApi(String apiName, JsonElement body, String httpMethod, List<Pair<String, String>> parameters,
                          final ApiJsonOperationCallback callback) {
        HttpUrl.Builder apiUrl = HttpUrl.get(url + "/api/" + apiName).newBuilder();
        for (Pair<String, String> parameter : parameters) {
            apiUrl.addQueryParameter(parameter.first, parameter.second);
        }
        Request request = new Request.Builder()
                .url(apiUrl.build())
                .header("X-App-Key", appKey)
                .method(httpMethod, RequestBody.create(MediaType.get("application/json"), body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onCompleted(null, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String answer = response.body().string();
                ServiceFilterResponse filterResponse = new ServiceFilterResponse(response.code());
                if (response.isSuccessful()) {
                    callback.onCompleted(JsonParser.parseString(answer), null, filterResponse);
                } else {
                    callback.onCompleted(null, new IOException("API " + apiName + " answered " + response.code()), filterResponse);
                }
            }
        });
    }
}
