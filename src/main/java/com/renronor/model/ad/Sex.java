package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 性别
 * 
 * 
 */
public enum Sex implements NameValuePair {

	/**
	 * 男性
	 */
	MALE(10, "Male"),

	/**
	 * 女性
	 */
	FEMALE(20, "Female");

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
	private Sex(final int value, final String name) {
		// Codes 10 and 20 are not bits, so one field holds a single value.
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
	public final static Sex get(final int value) {
		// An unset int field is 0, which matches neither constant, so get(0) returns null.
		for (int i = 0; i < Sex.values().length; i++) {
			if (Sex.values()[i].value == value) {
				return Sex.values()[i];
			}
		}
		return null;
	}

	@Override
	public final String toString() {
		return name;
	}
}
