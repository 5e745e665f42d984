/* Stand-in for the TCY social SDK's sensitive-word filter: not the real SDK; a short fixed list. */
package com.ct108.tcysdk.tools;

import java.util.Arrays;

public class SensitiveWord {
	private static final String[] WORDS = { "fuck", "shit", "傻逼", "操" };
	private static SensitiveWord instance;

	public static synchronized SensitiveWord getInstance() {
		if (instance == null) {
			instance = new SensitiveWord();
		}
		return instance;
	}

	/** Each listed word becomes as many '*' as it has characters. */
	public String filterInfo(String text) {
		for (String word : WORDS) {
			char[] stars = new char[word.length()];
			Arrays.fill(stars, '*');
			text = text.replace(word, new String(stars));
		}
		return text;
	}
}
