package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 计费方式
 * 
 * 
 */
public enum AdPayType implements NameValuePair {

	/**
	 * cost per thousand impressions
	 */
	CPM(10, "Cost per Thousand Impressions"),

	/**
	 * cost per click
	 */
	CPC(20, "Cost per click");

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
	private AdPayType(final int value, final String name) {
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
		// toString is not overridden here, so it yields the constant name (CPM), not this text.
		return name;
	}

	/**
	 * 根据值获取枚举, 无匹配时返回null
	 */
	public final static AdPayType get(final int value) {
		// Scans in declaration order. 0, the default of an unset int, matches no constant and
		// returns null, as does any other unlisted code.
		for (int i = 0; i < AdPayType.values().length; i++) {
			if (AdPayType.values()[i].value == value) {
				return AdPayType.values()[i];
			}
		}
		return null;
	}
}
