package com.renronor.model.ad;

import com.renronor.model.type.NameValuePair;

/**
 * 位置
 * 
 */
public enum AdPlace implements NameValuePair {

	/**
	 * 封面
	 */
	COVER(0x01, "封面"),

	/**
	 * 室外地图
	 */
	OUTDOOR_MAP(0x02, "室外地图"),

	/**
	 * 室内3D地图
	 */
	INDOOR_MAP_3D(0x04, "室内3D地图"),

	/**
	 * 室内2D地图
	 */
	INDOOR_MAP_2D(0x08, "室内2D地图");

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
	private AdPlace(final int value, final String name) {
		// Each value is a distinct bit (0x01 to 0x08), so several places can be ORed into one int
		// without collision.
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
	public final static AdPlace get(final int value) {
		// Only an exact single value matches; a combined mask such as 0x03 returns null.
		for (int i = 0; i < AdPlace.values().length; i++) {
			if (AdPlace.values()[i].value == value) {
				return AdPlace.values()[i];
			}
		}
		return null;
	}

	/**
	 * Logs and string concatenation show the display text instead of the constant name.
	 */
	@Override
	public final String toString() {
		return name;
	}

}
