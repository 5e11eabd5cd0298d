package cc.selsanix.utils;

import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when the view's text, trimmed, is empty (an input left blank).
     */
    public static boolean isEmpty(TextView view) {
        return view == null || isEmpty(view.getText().toString());
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How often sub occurs in s, without overlaps; 0 for a null or empty s.
     */
    public static int countOccurrences(String s, String sub) {
        int count = 0;
        if (s == null || sub.isEmpty()) return 0;
        for (int i = s.indexOf(sub); i >= 0; i = s.indexOf(sub, i + sub.length())) count++;
        return count;
    }

    /**
     * Index of the n-th (1-based) occurrence of sub in s, or -1.
     */
    public static int indexOfNth(String s, String sub, int n) {
        int index = -1;
        for (int i = 0; i < n; i++) {
            index = s.indexOf(sub, index + 1);
            if (index < 0) return -1;
        }
        return index;
    }
}
