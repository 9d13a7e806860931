package org.zj2.lite.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

// in-process cache by type and key; an entry set with a timeout (ms) is gone once it has passed
public class CacheUtil {
    public final static CacheUtil DEF_CACHE = new CacheUtil();

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    // on a miss the loader's value is kept, unless it is null
    public Object get(Class<?> type, String key, Function<String, ?> loader) {
        Entry entry = entries.get(type.getName() + ':' + key);
        if (entry != null && entry.expireAt > System.currentTimeMillis()) {
            return entry.value;
        }

        Object value = loader.apply(key);
        if (value != null) {
            set(type, key, value);
        }
        return value;
    }

    public void set(Class<?> type, String key, Object value) {
        set(type, key, value, Long.MAX_VALUE - System.currentTimeMillis());
    }

    public void set(Class<?> type, String key, Object value, long timeoutMs) {
        entries.put(type.getName() + ':' + key, new Entry(value, System.currentTimeMillis() + timeoutMs));
    }

    private record Entry(Object value, long expireAt) {
    }
}
