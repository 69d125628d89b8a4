/*
 * Parses the config JSON into one ConfigModule per entry of "Modules", kept in the config's order,
 * and answers lookups by name or by type through static methods. load must run first, because
 * every lookup reads the static instance; before any load a lookup throws a NullPointerException.
 * Each load builds a fresh reader and recomputes the list of first-level modules that have a
 * dashboard icon.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the config: {"Modules": {name: {"Type": feature, key: value, ...}, ...}}. The App module
 * lists the first-level modules under "FirstLevelModules"; those with a "DashboardIcon" are shown
 * on the dashboard.
 */
public class PEConfigReader {
    public static PEConfigReader instance;
    /**
     * Replaced whole on each load rather than changed in place, so a list read earlier keeps its
     * old contents.
     */
    public static List<String> firstLevelModulesWithDashboardIcons = new ArrayList<>();

    private static final String KIOSK_PREFIX = "Kiosk";

    private final Map<String, ConfigModule> modules = new LinkedHashMap<>();

    private PEConfigReader(JsonObject config) {
        // Each module's value must be a JSON object; getAsJsonObject throws otherwise.
        for (Map.Entry<String, JsonElement> entry : config.getAsJsonObject("Modules").entrySet()) {
            modules.put(entry.getKey(), new ConfigModule(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
    }

    public static void load(Context context, String assetName) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            load(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            Logger.LogError("Loading the config failed: " + e.getMessage());
        }
    }

    public static void load(JsonObject config) {
        instance = new PEConfigReader(config);
        List<String> withIcons = new ArrayList<>();
        // Needs an App module in the config, since getAllFirstLevelModulesArray reads it. E.g.
        // FirstLevelModules ["News", "Chat"] where only News has a DashboardIcon gives ["News"];
        // names without a module are skipped.
        for (String module : getAllFirstLevelModulesArray()) {
            ConfigModule configModule = getModuleByString(module);
            if (configModule != null && !TextUtils.isEmpty(configModule.getString("DashboardIcon"))) {
                withIcons.add(module);
            }
        }
        firstLevelModulesWithDashboardIcons = withIcons;
    }

    /**
     * Null for a missing name.
     */
    public static ConfigModule getModuleByString(String name) {
        return name == null ? null : instance.modules.get(name);
    }

    /**
     * The first module of the type.
     */
    public static ConfigModule getModule(Feature feature) {
        return getModuleByString(getFirstFeatureName(feature));
    }

    public static ConfigModule getAppModule() {
        return getModule(Feature.App);
    }

    public static String getFirstFeatureName(Feature feature) {
        // Iterates in config order, so with two modules of the same Type the earlier one wins.
        for (ConfigModule module : instance.modules.values()) {
            if (feature.name().equals(module.getString("Type"))) {
                return module.getName();
            }
        }
        return null;
    }

    /**
     * The module's type; null for a missing module or an unknown type.
     */
    public static Feature getFeature(String name) {
        ConfigModule module = getModuleByString(name);
        if (module == null) {
            return null;
        }
        for (Feature feature : Feature.values()) {
            if (feature.name().equals(module.getString("Type"))) {
                return feature;
            }
        }
        return null;
    }

    public static Set<String> getModuleNames() {
        // Returns the map's live key set, in config order.
        return instance.modules.keySet();
    }

    public static List<String> getAllFirstLevelModulesArray() {
        return getAppModule().getStringListOrNew("FirstLevelModules");
    }

    public static String addKioskPrefix(String name) {
        // E.g. "Dashboard" becomes "KioskDashboard".
        return KIOSK_PREFIX + name;
    }
}
