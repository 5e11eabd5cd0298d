package cc.selsanix.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The transform the app applies to passwords, the login salt ("s") and third-party accounts
 * before sending them. The app's own algorithm is not in the tree; this is a plain Base64 (no line
 * wrap) of the UTF-8 bytes, which the backend replacement mirrors. It is an encoding, not a
 * protection.
 */
public class LLCrypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
    }
}
