package app.text;

import androidx.core.text.HtmlCompat;

public class TextFormat {
    /** Renders the simple HTML markup (bold, italic, line breaks) of a string resource. */
    public static CharSequence format(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
