/*
 * Builds an uppercase abbreviation of a string. Each character that has a pinyin reading
 * contributes the first letter of its first reading, and every other character passes through
 * unchanged. If nothing was converted, the input is treated instead as space-separated words and
 * abbreviated by their initials.
 */
package com.renronor.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Chinese2Abbr {

	public static final String convert(String chinese) {
		// Null or empty input returns null.
		if (chinese != null && chinese.length() > 0) {
			String pyString = new String();
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			for (int i = 0; i < chinese.length(); i++) {
				try {
					char chr = chinese.charAt(i);
					String[] pinyin = PinyinHelper
							.toHanyuPinyinStringArray(chr, format);
					if (pinyin != null && pinyin.length > 0) {
						// Characters with several readings use only the first.
						pyString += pinyin[0].substring(0, 1);
					} else {
						pyString += chr;
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// On a format error the character is dropped rather than copied through.
					e.printStackTrace();
				}
			}
			// True only when every character passed through unchanged, as with pure Latin text.
			if (pyString.equals(chinese)) {
				String[] words = chinese.split(" ");
				// A single word is kept whole, so "abc" gives "ABC". Several words give their
				// initials, so "Wan Da Plaza" gives "WDP"; the empty pieces left by doubled spaces
				// are skipped.
				if (words.length == 1)
					pyString = words[0];
				else {
					pyString = "";
					for (String word : words) {
						word = word.trim();
						if (word.length() > 0)
							pyString += word.charAt(0);
					}
				}
			}
			return pyString.toUpperCase();

		}

		return null;
	}

}
