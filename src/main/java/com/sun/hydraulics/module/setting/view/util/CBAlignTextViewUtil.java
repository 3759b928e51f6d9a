/*
 * Swaps each charFrom character for the ASCII punctuation at the same index in charTo, one replace
 * pass per pair.
 */
package com.sun.hydraulics.module.setting.view.util;

public class CBAlignTextViewUtil {
    public static String replacePunctuation(String sourceString) {
        char[] charFrom = {'\uFF0C', '\u3002', '\u3010', '\u3011', '\uFF1F', '\uFF01', '\uFF08', '\uFF09', '\u201C', '\u201D',};
        char[] charTo = {',', '.', '[', ']', '?', '!', '(', ')', '"', '"',};

        // Both arrays must stay equal in length and in order.
        for (int i = 0; i < charFrom.length; ++i) {
            sourceString = sourceString.replace(charFrom[i], charTo[i]);
        }
        return sourceString;
    }
}
