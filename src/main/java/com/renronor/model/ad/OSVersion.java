package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 系统版本号
 * 
 * 
 */
public enum OSVersion implements NameValuePair {

	/**
	 * Android 4.2
	 */
	ANDROID4_2(0, OS.ANDROID, 10, "Android 4.2");

	/**
	 * 操作系统
	 */
	private final OS os;

	/**
	 * 系统值
	 */
	private final int value;

	/**
	 * 名称
	 */
	private final String name;

	/**
	 * 构造方法, code和value参数未使用, 值固定为10
	 * 
	 * @param code
	 *            编号
	 * @param os
	 *            操作系统
	 * @param value
	 *            值
	 * @param name
	 *            名称
	 */
	private OSVersion(final int code, final OS os, final int value, final String name) {
		this.os = os;
		// Every constant gets 10 whatever is passed, so a second constant would share the same
		// value and get(10) would still return only the first declared.
		this.value = 10;
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renronor.model.type.NameValuePair#getValue()
	 */
	@Override
	public final int getValue() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renronor.model.type.NameValuePair#getName()
	 */
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Getter method for property <tt>os</tt>.
	 * 
	 * @return property value of os
	 */
	public final OS getOs() {
		// ANDROID4_2 reports OS.ANDROID.
		return os;
	}

	/**
	 * 根据值获取枚举, 无匹配时返回null
	 */
	public final static OSVersion get(final int value) {
		// get(10) returns ANDROID4_2; every other value returns null.
		for (int i = 0; i < OSVersion.values().length; i++) {
			if (OSVersion.values()[i].value == value) {
				return OSVersion.values()[i];
			}
		}
		return null;
	}

	@Override
	public final String toString() {
		return name;
	}
}
