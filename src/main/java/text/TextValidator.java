/*
 * Reports a string as blank when null, empty or only whitespace.
 */
package text;

public class TextValidator {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
