/*
 * Two button kinds, each pairing an int code with a lowercase name, with lookups from either the
 * code or the exact name.
 */
package com.renronor.model.wx.type;

import com.renronor.model.type.NameValuePair;

public enum ButtonType implements NameValuePair {

	CLICK(50, "click"),

	VIEW(60, "view");

	private final int value;

	private final String name;

	private ButtonType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public final int getValue() {
		return value;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns null when no constant has the code.
	 */
	public final static ButtonType get(int value) {
		for (int i = 0; i < ButtonType.values().length; i++) {
			if (ButtonType.values()[i].value == value)
				return ButtonType.values()[i];
		}
		return null;
	}

	/**
	 * The match is case-sensitive, so "click" finds CLICK while "CLICK" returns null; a null name
	 * also returns null.
	 */
	public final static ButtonType get(String name) {
		for (int i = 0; i < ButtonType.values().length; i++) {
			if (ButtonType.values()[i].name.equals(name))
				return ButtonType.values()[i];
		}
		return null;
	}

}
