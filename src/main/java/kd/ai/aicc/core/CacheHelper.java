/*
 * Keeps string values by key in one process-wide map with no eviction; an absent key reads as
 * null.
 */
package kd.ai.aicc.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内缓存
 */
public class CacheHelper {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    public static void putString(String key, String value) {
        CACHE.put(key, value);
    }

    public static String getString(String key) {
        return CACHE.get(key);
    }
}
