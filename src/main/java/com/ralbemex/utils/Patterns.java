package com.ralbemex.utils;

import java.util.regex.Pattern;

/**
 * Input rules used by Utility's check and contains methods. The check methods use matches() (the
 * whole input must fit), the contains methods use find() (a match anywhere).
 */
public class Patterns {

	/** A mainland mobile number: 11 digits starting with 1, second digit 3 to 9. */
	public static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");

	/** A user (nick) name: 2 to 16 Chinese characters, letters, digits or underscores. */
	public static final Pattern USER_NAME = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}");

	/** A card holder's name: Chinese characters only, parts of minority names joined by '·'. */
	public static final Pattern BIND_CARD_NAME = Pattern.compile("[\\u4e00-\\u9fa5]{2,}(·[\\u4e00-\\u9fa5]+)*");

	/** One Chinese character. */
	public static final Pattern PWD_CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** More than 6 digits in a row. */
	public static final Pattern USER_NAME_NUM_OVER_6 = Pattern.compile("[0-9]{7,}");

	/** The word 合买 (group purchase). */
	public static final Pattern CHART_IS_HEMAI = Pattern.compile("合买");

	/** The word 自购 (self purchase). */
	public static final Pattern CHART_IS_ZIGOU = Pattern.compile("自购");
}
