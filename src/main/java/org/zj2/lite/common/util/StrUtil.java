/*
 * A null sequence counts as empty, like one of length zero.
 */
package org.zj2.lite.common.util;

public class StrUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
