package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 年龄
 * 
 */
public enum Age implements NameValuePair {

	/**
	 * 18~24岁
	 */
	OV18(0x01, "18~24"),
	/**
	 * 25~34岁
	 */
	OV25(0x02, "25~34"),
	/**
	 * 35~44岁
	 */
	OV35(0x04, "35~44"),
	/**
	 * 45~54岁
	 */
	OV45(0x08, "45~54"),
	/**
	 * 55~64岁
	 */
	OV55(0x10, "55~64"),
	/**
	 * 65岁及以上
	 */
	OV65(0x20, "65~");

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
	private Age(final int value, final String name) {
		// Values are single bits from 0x01 to 0x20, so the six ranges fit in the low six bits of a
		// mask.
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
	public final static Age get(final int value) {
		// Exact match only: a mask of two ranges, such as 0x03 for 18 to 34, returns null.
		for (int i = 0; i < Age.values().length; i++) {
			if (Age.values()[i].value == value) {
				return Age.values()[i];
			}
		}
		return null;
	}

	/**
	 * Prints the range text, such as "18~24", not OV18.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
