package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 网络提供商
 * 
 */
public enum NetProvider implements NameValuePair {

	/**
	 * 中国移动
	 */
	MOBILE(0x01, "移动"),
	/**
	 * 中国联通
	 */
	UNICOM(0x02, "联通"),
	/**
	 * 中国电信
	 */
	TELECOM(0x04, "电信"),
	/**
	 * WIFI网络
	 */
	WIFI(0x08, "Wifi");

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
	private NetProvider(final int value, final String name) {
		// Distinct bits 0x01 to 0x08, so a mask of all four providers is 0x0F.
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
	public final static NetProvider get(final int value) {
		// Exact match only: a combined mask such as 0x09 returns null.
		for (int i = 0; i < NetProvider.values().length; i++) {
			if (NetProvider.values()[i].value == value) {
				return NetProvider.values()[i];
			}
		}
		return null;
	}

	/**
	 * Prints the display text rather than the constant name.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
