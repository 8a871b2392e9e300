/*
 * Turns a string into lowercase text, where each HanziToPinyin token of type 2 contributes its
 * target and every other token its source; a null or empty token list gives an empty string.
 */
package com.drarorel.android.util;

import java.util.ArrayList;

public class PinYin {
    public static String getPinYin(String value) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(value);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: 拼音
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }
}
