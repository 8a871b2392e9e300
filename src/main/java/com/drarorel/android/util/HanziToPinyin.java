/*
 * Breaks text into tokens in order. Each Chinese character becomes its own PINYIN token, with its
 * ICU transliteration as the target. The characters between them are gathered into runs that keep
 * their own text as the target. One shared instance reuses one Transliterator.
 */
package com.drarorel.android.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/** Splits text into tokens, Chinese characters with their pinyin (no tones). */
public class HanziToPinyin {
	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;
	}

	private static HanziToPinyin sInstance;
	/**
	 * The second step turns accented Latin into plain ASCII, which drops the tone marks.
	 */
	private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public static boolean isHanzi(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	/** One token a Chinese character, one for each run of other characters. */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (isHanzi(c)) {
				// Flushing the run first keeps the tokens in input order; example: "ab中c" gives
				// "ab", then "中" with "zhong", then "c".
				addRun(tokens, run);
				Token token = new Token();
				token.type = Token.PINYIN;
				token.source = String.valueOf(c);
				token.target = mTransliterator.transliterate(token.source).trim();
				tokens.add(token);
			} else {
				run.append(c);
			}
		}
		addRun(tokens, run);
		return tokens;
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
		if (run.length() > 0) {
			Token token = new Token();
			// Only the first character sets the type, so a run starting with an ASCII character is
			// LATIN whatever follows.
			token.type = run.charAt(0) < 128 ? Token.LATIN : Token.UNKNOWN;
			token.source = run.toString();
			token.target = token.source;
			tokens.add(token);
			run.setLength(0);
		}
	}
}
