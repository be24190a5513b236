package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 手机品牌
 * 
 */
public enum Phone implements NameValuePair {

	/**
	 * 苹果机
	 */
	APPLE(0x01, "苹果"),
	/**
	 * 三星机
	 */
	SAMSUNG(0x02, "三星"),
	/**
	 * 华为机
	 */
	HUAWEI(0x04, "华为"),
	/**
	 * 中兴机
	 */
	ZTE(0x08, "中兴"),
	/**
	 * HTC机型
	 */
	HTC(0x10, "HTC"),
	/**
	 * 联想机型
	 */
	LENOVO(0x20, "联想"),
	/**
	 * 魅族机型
	 */
	MEIZU(0x40, "魅族"),
	/**
	 * 宏基机型
	 */
	ACER(0x80, "宏基"),
	/**
	 * 摩托罗拉机型
	 */
	MOTO(0x100, "摩托罗拉"),
	/**
	 * 索尼爱立信机型
	 */
	SONY(0x200, "索尼爱立信"),
	/**
	 * LG机型
	 */
	LG(0x400, "LG"),
	/**
	 * 夏普机型
	 */
	SHARP(0x800, "夏普"),
	/**
	 * 多普达机型
	 */
	DOPOD(0x1000, "多普达"),
	/**
	 * 天语机型
	 */
	K_TOUCH(0x2000, "天语"),
	/**
	 * 黑莓机型
	 */
	BLACKBERRY(0x4000, "黑莓"),
	/**
	 * OPPO机型
	 */
	OPPO(0x8000, "OPPO"),
	/**
	 * 酷派
	 */
	COOLPAD(0x10000, "酷派");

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
	private Phone(final int value, final String name) {
		// Each brand is one bit, up to 0x10000 (bit 16, 65536). Seventeen brands fit in one int
		// mask, and bits 17 to 30 remain free before the sign bit.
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
	public final static Phone get(final int value) {
		// Only a single-bit value matches; a mask such as 0x03 for two brands returns null.
		for (int i = 0; i < Phone.values().length; i++) {
			if (Phone.values()[i].value == value) {
				return Phone.values()[i];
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
