/*
 * Runs the OIDC sign-in. authenticate builds the AppAuth authorization request from the AuthOidc
 * feature's config and hands it to the caller. onAuthorizationCompleted then posts the returned
 * code to the token endpoint through RequestHelper and stores the resulting AuthState. The single
 * instance holds that AuthState and writes it as JSON to its own SharedPreferences on each change,
 * so the constructor restores it after a restart. Access checks and the content group read claims
 * from the access token's payload, and logout calls the end-session endpoint and then resets the
 * state. The config is built anew on each call rather than cached.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.config.AuthOidcConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OIDC sign-in with the AuthOidc module's endpoints. The tokens are kept in an AuthState that is
 * stored across restarts; the user's roles and content group are claims of the access token.
 */
public class PeAuthManager {
    /**
     * Name of the SharedPreferences file that holds the serialized AuthState under the AUTH_STATE
     * key.
     */
    private static final String PREFS = "PeAuthManager";
    private static final String AUTH_STATE = "authState";
    /**
     * Created lazily by getInstance; AppTestBase sets it back to null through reflection before
     * each test, so each test restores from what is stored.
     */
    private static PeAuthManager instance;

    /**
     * Current tokens; apart from the constructor, only setAuthState replaces them, and it also
     * persists them.
     */
    private AuthState authState;

    public static synchronized PeAuthManager getInstance() {
        if (instance == null) {
            instance = new PeAuthManager();
        }
        return instance;
    }

    private PeAuthManager() {
        // A missing entry gives an empty, unauthorized AuthState, and a stored string that fails
        // to parse falls back the same way instead of failing construction.
        String stored = prefs().getString(AUTH_STATE, null);
        try {
            authState = stored == null ? new AuthState() : AuthState.jsonDeserialize(stored);
        } catch (Exception e) {
            authState = new AuthState();
        }
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new AuthOidcConfig on every call, for the feature name
     * PEConfigReader.getFirstFeatureName returns for Feature.AuthOidc.
     */
    private static AuthOidcConfig config() {
        return new AuthOidcConfig(PEConfigReader.getFirstFeatureName(Feature.AuthOidc));
    }

    /**
     * Replaces the field at once and persists it as JSON; apply() writes to disk in the
     * background.
     */
    private synchronized void setAuthState(AuthState state) {
        authState = state;
        prefs().edit().putString(AUTH_STATE, state.jsonSerializeString()).apply();
    }

    /**
     * Case-sensitive match of the App module's AuthProvider value against "Oidc".
     */
    public boolean isAuthProviderOidc() {
        return "Oidc".equals(PEConfigReader.getAppModule().getString("AuthProvider"));
    }

    public void authenticate(ResultHandler<AuthorizationRequest> callback) {
        AuthOidcConfig config = config();
        // The registration endpoint is null, and an empty end-session endpoint is passed as null
        // rather than parsed into an empty Uri.
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(config.getAuthorizationEndpoint()), Uri.parse(config.getTokenEndpoint()), null,
                TextUtils.isEmpty(config.getEndSessionEndpoint()) ? null : Uri.parse(config.getEndSessionEndpoint()));
        // Authorization-code flow with the configured client id, redirect URI and scopes;
        // AppAuth's builder fills in its own default state and code verifier.
        AuthorizationRequest request = new AuthorizationRequest.Builder(serviceConfiguration, config.getClientId(),
                ResponseTypeValues.CODE, Uri.parse(config.getRedirectUri()))
                .setScopes(config.getATScopes())
                .build();
        // Completes synchronously with no error; launching the request is left to the caller.
        callback.onComplete(request, null);
    }

    /**
     * Exchanges the authorization code for tokens at the token endpoint; the callback gets whether
     * the user is logged in now, on the main thread as AppAuth's own token call does.
     */
    public void onAuthorizationCompleted(AuthorizationResponse response, AuthorizationException error, ResultHandler<Boolean> resultCallback) {
        // Wraps the caller's handler so every outcome, including those from OkHttp's background
        // thread, is delivered on the main thread.
        ResultHandler<Boolean> callback = (result, e) -> new Handler(Looper.getMainLooper()).post(() -> resultCallback.onComplete(result, e));
        // Built before the check so it records the authorization response or error; on success it
        // is updated with the tokens and saved.
        final AuthState state = new AuthState(response, error);
        // A cancelled or failed authorization reports false with the AppAuth error, and nothing is
        // stored.
        if (response == null || error != null) {
            callback.onComplete(false, error);
            return;
        }
        // Sends the token request's parameters as form fields, each value URL-encoded, and adds
        // client_id explicitly.
        final TokenRequest tokenRequest = response.createTokenExchangeRequest();
        Map<String, String> body = new HashMap<>();
        for (Map.Entry<String, String> param : tokenRequest.getRequestParameters().entrySet()) {
            body.put(param.getKey(), URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        body.put("client_id", URLEncoder.encode(tokenRequest.clientId, StandardCharsets.UTF_8));
        RequestHelper.getInstance().buildFormBodyPostRequest(config().getTokenEndpoint(), null, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onComplete(false, e);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // try-with-resources closes the HTTP response on every path; a non-2xx status or a
                // parse failure ends as false with the exception.
                try (Response response = httpResponse) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Token request failed: " + response.code());
                    }
                    // Parses the token JSON against the original request and merges the tokens
                    // into the state built from the authorization response.
                    state.update(new TokenResponse.Builder(tokenRequest).fromResponseJsonString(response.body().string()).build(), null);
                    // Saved before the callback, because isLoggedIn() reads the field and would
                    // otherwise still see the old state.
                    setAuthState(state);
                    callback.onComplete(isLoggedIn(), null);
                } catch (Exception e) {
                    callback.onComplete(false, e);
                }
            }
        });
    }

    /**
     * AppAuth's isAuthorized: true once the state holds an access or ID token and no authorization
     * error.
     */
    public boolean isLoggedIn() {
        return authState.isAuthorized();
    }

    /**
     * The claims of the access token; empty when there is none.
     */
    private JSONObject getClaims() {
        try {
            // Decodes the middle segment of the token as base64url UTF-8 JSON. A null token, fewer
            // than two segments or invalid JSON all land in the catch and give an empty object.
            String[] parts = authState.getAccessToken().split("\\.");
            return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * True when the feature asks for no right or the token's roles hold it.
     */
    public boolean checkAccessRights(BaseConfig config) {
        // A null or empty right means the feature is open to everyone, logged in or not.
        String right = config.getAuthAccessRight();
        if (TextUtils.isEmpty(right)) {
            return true;
        }
        // The roles are read from the claim the AuthOidc config names; a missing or non-array
        // claim gives null, which the loop treats as no roles. Example: the right "editor" with
        // roles ["viewer","editor"] matches at index 1.
        JSONArray roles = getClaims().optJSONArray(config().getTokenRolesCollection());
        for (int i = 0; roles != null && i < roles.length(); i++) {
            if (right.equals(roles.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates by feature name, although the name does not change the result.
     */
    public String getContentGroupByFeatureConfig(BaseConfig config) {
        return getContentGroupByFeatureName(config.getFeatureName());
    }

    /**
     * The content group that the token grants; null when logged out. It is the same for every
     * feature.
     */
    public String getContentGroupByFeatureName(String featureName) {
        // The claim name comes from the config, and a missing claim gives null through optString's
        // fallback.
        return isLoggedIn() ? getClaims().optString(config().getTokenAckContentgroup(), null) : null;
    }

    /**
     * Calls the end-session endpoint with the logout params, in the URL or as a form, then drops
     * the tokens whatever the answer.
     */
    public void logout(ResultHandler<Integer> callback) {
        AuthOidcConfig config = config();
        Callback logoutCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Tokens are dropped on failure too, so the app logs out locally even when the
                // server can't be reached.
                setAuthState(new AuthState());
                callback.onComplete(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read; only the status code is passed on, and the state is reset
                // whatever that code is.
                response.close();
                setAuthState(new AuthState());
                callback.onComplete(response.code(), null);
            }
        };
        String params = config.getLogoutParams();
        // The configured query string is either appended after "?" to the endpoint or split into
        // form fields.
        if (config.getLogoutParamsInUrl()) {
            RequestHelper.getInstance().loadAsync(config.getEndSessionEndpoint() + "?" + params, null, logoutCallback);
        } else {
            Map<String, String> form = new HashMap<>();
            // Splits on "&" and then on the first "=" only: a=1&b=x=y gives a:"1" and b:"x=y", and
            // a bare key c gives c:"". Values are not decoded, and a repeated key keeps its last
            // value.
            for (String param : params.split("&")) {
                String[] pair = param.split("=", 2);
                form.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            RequestHelper.getInstance().buildFormBodyPostRequest(config.getEndSessionEndpoint(), null, form, logoutCallback);
        }
    }
}
