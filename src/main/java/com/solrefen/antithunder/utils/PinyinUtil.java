package com.solrefen.antithunder.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtil {

	/**
	 * The lower-case pinyin initials of the Chinese characters, e.g. 雷电风险预警 gives ldfxyj; any
	 * other character is kept as it is.
	 */
	public static String cn2py(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Null for a character with no pinyin, such as a letter or digit. For a character with
			// several readings, the first reading's initial is used.
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			sb.append(py == null ? c : py[0].charAt(0));
		}
		return sb.toString();
	}
}
