/* Stand-in for the RongCloud IM kit (io.rong.imkit.util.AndroidEmoji): emoji in text are drawn by the system font. */
package io.rong.imkit.util;

public class AndroidEmoji {

    public static CharSequence ensure(String input) {
        return input;
    }
}
