package com.ralbemex.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin helpers for the city index.
 */
public class PinyinUtils {

	/**
	 * The upper-case initials A–Z of every character, e.g. "北京市" gives "BJS". A Chinese
	 * character with several readings takes the first one pinyin4j lists (重 gives Z, 厦 S,
	 * 长 Z, so callers fix such names themselves). Latin letters are kept, anything else is dropped.
	 */
	public static String getFirstSpell(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(pinyin[0].charAt(0));
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
