/*
 * Blank-text check for places where null and whitespace must count alike.
 */
package duowan.com.xgamesdk.util;

public class StringUtils {

    /** True for null and for text that is empty once trimmed. */
    public static boolean isNull(String text) {
        return text == null || text.trim().isEmpty();
    }
}
