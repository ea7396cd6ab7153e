/*
 * Escapes text so it can sit inside a single-quoted JavaScript string literal.
 */
package org.cocos2dx.javascript;

public class Utils {
    /**
     * Escapes text for a single-quoted JS string. Backslashes must be doubled first; otherwise the
     * backslash added before a quote would be doubled too. Example: a'b\ becomes a\'b\\.
     */
    public static String SanitizeJSON(String data) {
        // Null passes through unchanged; double quotes and newlines are left as they are.
        if (data == null) {
            return null;
        }

        // Regex replacement needs eight backslashes in source to emit two.
        data = data.replaceAll("\\\\", "\\\\\\\\"); // Escape backslash
        data = data.replaceAll("'", "\\\\'"); // Escape single quote

        return data;
    }
}
