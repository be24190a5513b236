package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 操作系统
 * 
 * 
 */
public enum OS implements NameValuePair {

	/**
	 * iOS
	 */
	IOS(1, "iOS"),

	/**
	 * ANDROID
	 */
	ANDROID(2, "android"),

	/**
	 * Windows Phone
	 */
	WP(4, "Windows Phone");

	/**
	 * 值
	 */
	private final int value;

	/**
	 * 名称
	 */
	private final String name;

	/**
	 * 构造方法
	 * 
	 * @param value
	 *            值
	 * @param name
	 *            名称
	 */
	private OS(final int value, final String name) {
		// Values 1, 2 and 4 are single bits, unlike the 10-step codes of AdType or Sex, so they
		// can be combined in a mask.
		this.value = value;
		this.name = name;
	}

	/**
	 * Getter method for property <tt>value</tt>.
	 * 
	 * @return property value of value
	 */
	@Override
	public final int getValue() {
		return value;
	}

	/**
	 * Getter method for property <tt>name</tt>.
	 * 
	 * @return property value of name
	 */
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * 根据值获取枚举, 无匹配时返回null
	 */
	public final static OS get(final int value) {
		// A combined value such as 3 matches nothing and returns null.
		for (int i = 0; i < OS.values().length; i++) {
			if (OS.values()[i].value == value) {
				return OS.values()[i];
			}
		}
		return null;
	}

	@Override
	public final String toString() {
		return name;
	}
}
