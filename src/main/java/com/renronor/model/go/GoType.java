package com.renronor.model.go;

import com.renronor.model.type.NameValuePair;

/**
 * 来源类型
 * 
 * 
 */
public enum GoType implements NameValuePair {

	/**
	 * IDS
	 */
	IDS(10, "ids"),

	/**
	 * 大众点评
	 */
	DIAN_PING(20, "DianPing"),

	/**
	 * 拉手团购
	 */
	LA_SHOU(30, "LaShou"),

	/**
	 * 美团
	 */
	MEI_TUAN(40, "MeiTuan"),

	/**
	 * 糯米团
	 */
	NUO_MI(50, "NuoMi"),

	/**
	 * 窝窝团
	 */
	WO_WO_TUAN(60, "WoWoTuan");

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
	private GoType(final int value, final String name) {
		// Codes step by 10 from 10 to 60 and are not bits, so one field carries a single source.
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
	public final static GoType get(final int value) {
		// An unlisted code, including the int default 0, returns null.
		for (int i = 0; i < GoType.values().length; i++) {
			if (GoType.values()[i].value == value) {
				return GoType.values()[i];
			}
		}
		return null;
	}

	/**
	 * Prints the short name, such as "ids", rather than the constant name IDS.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
