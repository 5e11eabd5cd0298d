package cc.selsanix.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;

public class ToolsUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * True for a character of one byte (ASCII), such as a Latin letter or a digit.
     */
    public static boolean isSingleByteChar(char c) {
        return c < 128;
    }

    /**
     * At most one decimal, none when it is 0: 1.25 gives "1.3", 2.0 gives "2".
     */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.#").format(value);
    }

    /**
     * Money with two decimals: 5 gives "5.00".
     */
    public static String formatAmount(double amount) {
        return new DecimalFormat("0.00").format(amount);
    }

    /**
     * a / b rounded half up to scale decimals, as text.
     */
    public static String divide(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Shortened counts: 999 gives "999", 1500 "1.5K", 25000 "2.5W".
     */
    public static String formatCount(int count) {
        if (count < 1000) return String.valueOf(count);
        if (count < 10000) return formatDecimal(count / 1000.0) + "K";
        return formatDecimal(count / 10000.0) + "W";
    }

    /**
     * Random letters and digits, as a one-time key.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
