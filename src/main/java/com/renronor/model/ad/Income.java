package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 收入
 * 
 */
public enum Income implements NameValuePair {

	/**
	 * 1000-2000
	 */
	OV1000(0x01, "1000-2000"),
	/**
	 * 2000-3000
	 */
	OV2000(0x02, "2000-3000"),
	/**
	 * 3000-4000
	 */
	OV3000(0x04, "3000-4000"),
	/**
	 * 4000-5000
	 */
	OV4000(0x08, "4000-5000"),
	/**
	 * 5000-6000
	 */
	OV5000(0x10, "5000-6000"),
	/**
	 * 6000-7000
	 */
	OV6000(0x20, "6000-7000"),
	/**
	 * 7000-8000
	 */
	OV7000(0x40, "7000-8000"),
	/**
	 * 8000以上
	 */
	OV8000(0x80, "8000-");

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
	private Income(final int value, final String name) {
		// Eight single bits from 0x01 to 0x80 fill exactly one byte, so a mask of all ranges is
		// 0xFF.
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
	public final static Income get(final int value) {
		// Only single-bit values match; 0xFF or any other combined mask returns null.
		for (int i = 0; i < Income.values().length; i++) {
			if (Income.values()[i].value == value) {
				return Income.values()[i];
			}
		}
		return null;
	}

	/**
	 * Prints the range text, such as "1000-2000", rather than OV1000.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
