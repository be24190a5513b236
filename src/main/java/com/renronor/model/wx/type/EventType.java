/*
 * Event kinds, each pairing an int code with the exact name it is matched by: lowercase for the
 * subscription events and uppercase for the rest. Both lookups scan the constants and return null
 * when nothing matches. CLICK and VIEW reuse the codes 50 and 60 that ButtonType gives its own
 * CLICK and VIEW.
 */
package com.renronor.model.wx.type;

import com.renronor.model.type.NameValuePair;

public enum EventType implements NameValuePair {

	SUBSCRIBE(10, "subscribe"),

	UNSUBSCRIBE(20, "unsubscribe"),

	SCAN(30, "SCAN"),

	LOCATION(40, "LOCATION"),
	
	CLICK(50, "CLICK"),

	VIEW(60, "VIEW");
	
	private final int value;

	private final String name;

	private EventType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public final int getValue() {
		return value;
	}

	public final String getName() {
		return name;
	}

	public final static EventType get(int value) {
		for (int i = 0; i < EventType.values().length; i++) {
			if (EventType.values()[i].value == value)
				return EventType.values()[i];
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match, so "scan" does not find SCAN.
	 */
	public final static EventType get(String name) {
		for (int i = 0; i < EventType.values().length; i++) {
			if (EventType.values()[i].name.equals(name))
				return EventType.values()[i];
		}
		return null;
	}
}
