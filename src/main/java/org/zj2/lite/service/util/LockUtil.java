package org.zj2.lite.service.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LockUtil {
    private final static Set<String> HELD_KEYS = ConcurrentHashMap.newKeySet();

    // runs the task only when no other thread holds the key
    public static void tryExecute(String key, Runnable task) {
        if (HELD_KEYS.add(key)) {
            try {
                task.run();
            } finally {
                HELD_KEYS.remove(key);
            }
        }
    }
}
