/*
 * Null and zero-length text count as empty; whitespace such as " " does not.
 */
package id.co.sydevik;

public class StringUtils {

    public static boolean isNotEmpty(String string) {
        return string != null && !string.isEmpty();
    }
}
