/*
 * Provides a null-tolerant map emptiness check and a reverse lookup from value to key.
 */
package de.rennemex.mlfbase.utility;

import java.util.Map;
import java.util.Objects;

public class CollectionUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * The first key that maps to the value, or null.
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        // Compares with Objects.equals, so a null value finds a key mapped to null; "first"
        // follows the map's iteration order.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
