package de.rennemex.mlfbase.types;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One module of the config: its keys as read from the JSON object. A missing key gives null,
 * false, 0 or an empty list.
 */
public class ConfigModule {
    private final String name;
    private final JsonObject json;

    public ConfigModule(String name, JsonObject json) {
        this.name = name;
        this.json = json;
    }

    public String getName() { return name; }

    private JsonElement get(String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    public String getString(String key) {
        JsonElement element = get(key);
        return element == null ? null : element.getAsString();
    }

    public boolean getBool(String key) {
        return getBoolOrDefault(key, false);
    }

    public boolean getBoolOrDefault(String key) {
        return getBoolOrDefault(key, false);
    }

    public boolean getBoolOrDefault(String key, boolean defaultValue) {
        JsonElement element = get(key);
        // A key holding a list rather than a flag gives the default as well.
        return element == null || !element.isJsonPrimitive() ? defaultValue : element.getAsBoolean();
    }

    public int getInt(String key) {
        JsonElement element = get(key);
        return element == null ? 0 : element.getAsInt();
    }

    public long getLong(String key) {
        JsonElement element = get(key);
        return element == null ? 0 : element.getAsLong();
    }

    /**
     * A color such as "#RRGGBB" or "#AARRGGBB"; a missing or empty one is transparent.
     */
    public int getColorAsInt(String key) {
        String color = getString(key);
        return TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
    }

    /**
     * Null when the key is missing.
     */
    public List<String> getStringList(String key) {
        JsonElement element = get(key);
        if (element == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            list.add(item.getAsString());
        }
        return list;
    }

    public List<String> getStringListOrNew(String key) {
        JsonElement element = get(key);
        // A key holding a flag rather than a list gives the empty list as well.
        if (element == null || !element.isJsonArray()) {
            return new ArrayList<>();
        }
        return getStringList(key);
    }

    /**
     * A JSON object of strings, in the config's order; empty when the key is missing.
     */
    public HashMap<String, String> getStringMap(String key) {
        HashMap<String, String> map = new LinkedHashMap<>();
        JsonElement element = get(key);
        if (element != null) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }
}
