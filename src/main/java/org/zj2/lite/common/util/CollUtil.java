/*
 * Collection helpers that treat a null input as empty.
 */
package org.zj2.lite.common.util;

import java.util.Collection;
import java.util.List;

public class CollUtil {
    public static <T> List<T> def(List<T> list) {
        // The empty result is immutable, so callers must not add to it.
        return list == null ? List.of() : list;
    }

    // a null items adds nothing; ignoreNull skips null items
    public static <T> void addAll(Collection<T> coll, Collection<? extends T> items, boolean ignoreNull) {
        for (T item : items == null ? List.<T>of() : items) {
            if (item != null || !ignoreNull) {
                coll.add(item);
            }
        }
    }
}
