/*
 * Media kinds pairing the codes 10 to 40 with lowercase names. Only a code lookup exists, and it
 * returns null for any code outside that set.
 */
package com.renronor.model.wx.type;

import com.renronor.model.type.NameValuePair;

public enum MediaType implements NameValuePair {

	IMAGE(10, "image"),

	VOICE(20, "voice"),

	VIDEO(30, "video"),

	THUMB(40, "thumb"); //缩略图

	private final int value;

	private final String name;

	private MediaType(int value, String name) {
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
	 * Matches exact codes only, so 25 gives null rather than the nearest kind.
	 */
	public final static MediaType get(int value) {
		for (int i = 0; i < MediaType.values().length; i++) {
			if (MediaType.values()[i].value == value)
				return MediaType.values()[i];
		}
		return null;
	}
}
