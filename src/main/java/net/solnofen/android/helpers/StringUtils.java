/*
 * Null-or-empty test: whitespace, such as a single space, counts as non-empty.
 */
package net.solnofen.android.helpers;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

}
