/*
 * Base of the Robolectric tests. Before each test it clears the app's singletons through
 * reflection and starts a StandInServer. It then loads the shipped config.json with its base URL
 * swapped for that server's and grants location permission. After each test it stops the server
 * and empties the event bus's handler and producer maps. Subclasses change the config with
 * loadConfig and wait for background work with waitFor.
 */
package de.rennemex.mlfbase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.squareup.otto.Bus;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Starts the app as Robolectric does, with the stand-in server on a free port and the shipped
 * config pointed at it; clears what the app keeps in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Robolectric application, cast to App.
     */
    protected App app;
    protected StandInServer server;

    @Before
    public void startApp() throws Exception {
        // Nulling each static makes the next getInstance build a fresh object, so prefs, tokens
        // and the HTTP client from an earlier test don't carry over; this must run before anything
        // uses the app.
        for (Object[] singleton : new Object[][]{{ContentGroup.class, "sInstance"}, {ChatPrefs.class, "sInstance"},
                {PeAuthManager.class, "instance"}, {BannerFragment.class, "instance"}, {DashboardFragment.class, "fragment"},
                {GCMUtil.class, "instance"}, {RequestHelper.class, "instance"}}) {
            setStatic((Class<?>) singleton[0], (String) singleton[1], null);
        }
        app = (App) RuntimeEnvironment.getApplication();
        // Port 0 asks for any free port; getUrl then gives the address in use.
        server = new StandInServer(0);
        // Default config with no changes; a test that needs changes calls loadConfig again.
        loadConfig(config -> { });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopApp() throws Exception {
        server.stop();
        // The bus is shared through BusProvider across tests, so the registrations left by this
        // test would otherwise receive the next test's events; the private maps are reached
        // through reflection.
        for (String handlers : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(handlers);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
        }
    }

    /**
     * Loads the shipped config, pointed at the stand-in and changed as the test needs.
     */
    protected void loadConfig(Consumer<JsonObject> change) throws Exception {
        try (InputStream in = app.getAssets().open("config.json")) {
            // Every occurrence of the shipped base URL is replaced by the live server's URL before
            // parsing, so every module points at the test server.
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://localhost:8099", server.getUrl());
            JsonObject config = JsonParser.parseString(json).getAsJsonObject();
            // The change edits the parsed tree before PEConfigReader.load, so it sees and can
            // alter the full config.
            change.accept(config);
            PEConfigReader.load(config);
        }
        // Also rebuilds the static MobileServiceClient against the server's /azure path with the
        // app's API key.
        App.AzureCacheMobileServiceClient = new MobileServiceClient(server.getUrl() + "/azure", app.APIKey);
    }

    /**
     * Throws NullPointerException when the config has no Modules object.
     */
    protected static JsonObject module(JsonObject config, String name) {
        return config.getAsJsonObject("Modules").getAsJsonObject(name);
    }

    /**
     * Works on private fields too; passing null to Field.set targets the static field.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads do.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of idling plus a 25 ms sleep, about 15 seconds in all; the final idle
        // runs callbacks posted by the last background step before the last check.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
