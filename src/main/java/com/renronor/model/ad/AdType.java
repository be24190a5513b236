package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 广告类型
 * 
 * 
 */
public enum AdType implements NameValuePair {

	/**
	 * 图片
	 */
	IMAGE(10, "图片"),

	/**
	 * 视频
	 */
	VIDEO(20, "视频"),

	/**
	 * 3D动画
	 */
	ANIMATION_3D(30, "3D动画");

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
	private AdType(final int value, final String name) {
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
	public final static AdType get(final int value) {
		// Codes step by 10 and are not bits. get(0) or any unlisted code returns null, so callers
		// must check.
		for (int i = 0; i < AdType.values().length; i++) {
			if (AdType.values()[i].value == value) {
				return AdType.values()[i];
			}
		}
		return null;
	}

	/**
	 * Printing shows the display text, but valueOf still needs the constant name.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
