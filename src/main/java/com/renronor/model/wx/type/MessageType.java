/*
 * Message kinds with int codes 10 to 90 and lowercase names, resolvable from either form. IMAGE,
 * VOICE and VIDEO here carry codes different from the MediaType constants of the same names, so
 * codes from the two enums are not interchangeable.
 */
package com.renronor.model.wx.type;

import com.renronor.model.type.NameValuePair;

public enum MessageType implements NameValuePair {

	TEXT(10, "text"),

	IMAGE(20, "image"),

	MUSIC(30, "music"),

	LOCATION(40, "location"),

	LINK(50, "link"),

	NEWS(60, "news"),

	EVENT(70, "event"),

	VOICE(80, "voice"),
	
	VIDEO(90, "video");

	private final int value;

	private final String name;

	private MessageType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public final int getValue() {
		return value;
	}

	public final String getName() {
		return name;
	}

	public final static MessageType get(int value) {
		for (int i = 0; i < MessageType.values().length; i++) {
			if (MessageType.values()[i].value == value)
				return MessageType.values()[i];
		}
		return null;
	}

	/**
	 * Case-sensitive exact match, so "Text" or null yields null.
	 */
	public final static MessageType get(String name) {
		for (int i = 0; i < MessageType.values().length; i++) {
			if (MessageType.values()[i].name.equals(name))
				return MessageType.values()[i];
		}
		return null;
	}
}
