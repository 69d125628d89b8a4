/*
 * Asks the cache service to refresh one named cache (config, articles or images) by posting
 * {"App": apiKey} to CacheServiceUrl + "/update/" + the cache name, e.g. ".../update/images". The
 * request is asynchronous. The JsonCallback gets the parsed answer on success, and null on a
 * network failure or an unsuccessful status.
 */
package de.rennemex.mlfbase.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.JsonCallback;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The cache service's update calls: each asks the service at AppConfig's CacheServiceUrl to
 * refresh one cache and calls back with its answer, or null when it failed.
 */
public class PeCacheService {
    public static void updateConfig(String apiKey, JsonCallback callback) {
        update("config", apiKey, callback);
    }

    public static void updateArticles(String apiKey, JsonCallback callback) {
        update("articles", apiKey, callback);
    }

    public static void updateImages(String apiKey, JsonCallback callback) {
        update("images", apiKey, callback);
    }

    private static void update(String cache, String apiKey, JsonCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("App", apiKey);
        // A new AppConfig is made on each call, so the URL is read at every update.
        RequestHelper.getInstance().buildPostRequest(new AppConfig().getCacheServiceUrl() + "/update/" + cache, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.LogError("Cache service update of " + cache + " failed: " + e.getMessage());
                callback.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; for an unsuccessful status its text is
                // dropped and the callback gets null.
                String answer = response.body().string();
                callback.onCompleted(response.isSuccessful() ? JsonParser.parseString(answer) : null);
            }
        });
    }
}
