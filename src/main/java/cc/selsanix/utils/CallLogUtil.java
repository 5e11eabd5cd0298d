/*
 * Accepts log messages through a static method whose body does nothing with them.
 */
package cc.selsanix.utils;

public class CallLogUtil {
    private static String tag = "";


    public static void log(String info) {
    }
}
