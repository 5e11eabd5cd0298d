package io.rong.imkit.util;

/** Stand-in for the RongCloud IMKit helper AndroidEmoji, which is not served: the text as it is (emoji are drawn by the system font). */
public class AndroidEmoji {
    public static CharSequence ensure(String input) {
        return input;
    }
}
