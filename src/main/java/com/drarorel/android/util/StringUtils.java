package com.drarorel.android.util;

import java.util.regex.Pattern;

public class StringUtils {
	/** Characters that a user name or password may not hold: quotes, slashes, brackets, spaces. */
	private static final Pattern FORBIDDEN = Pattern.compile("['\"\\\\/<>;&%=\\s]");

	/** True when the text holds a forbidden character. */
	public static boolean stringFilter(String text) {
		return FORBIDDEN.matcher(text).find();
	}
}
