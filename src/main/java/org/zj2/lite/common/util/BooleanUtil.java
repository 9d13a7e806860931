/*
 * Reads a null Boolean as false, so only TRUE passes.
 */
package org.zj2.lite.common.util;

public class BooleanUtil {
    public static boolean isTrue(Boolean b) {
        return Boolean.TRUE.equals(b);
    }
}
