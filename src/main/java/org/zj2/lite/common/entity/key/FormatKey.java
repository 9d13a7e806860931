/*
 * Fills a key pattern's placeholders from the arguments in order, keeping any unfilled ones as {}.
 */
package org.zj2.lite.common.entity.key;

import lombok.RequiredArgsConstructor;

// a key pattern whose placeholders {} get's arguments fill in order
@RequiredArgsConstructor
public class FormatKey {
    private final String format;

    public String get(Object... args) {
        // Limit -1 keeps a trailing empty part, so with "a:{}:{}" and ("x") the parts are "a:",
        // ":" and "", and the key is "a:x:{}".
        String[] parts = format.split("\\{}", -1);
        StringBuilder key = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            key.append(i <= args.length ? args[i - 1] : "{}").append(parts[i]);
        }
        return key.toString();
    }
}
