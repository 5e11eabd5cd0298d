package cc.selsanix.utils;

/**
 * Emoji in texts. The system font draws them, so a text is shown as it is.
 */
public class AndroidEmoji {

    public static CharSequence replaceEmoji(String text) {
        return text == null ? "" : text;
    }

    /**
     * True when the text holds a pictograph (a character outside the basic plane, or in the
     * dingbat and symbol blocks 0x2600 to 0x27BF).
     */
    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF)) return true;
            i += Character.charCount(cp);
        }
        return false;
    }
}
