/*
 * A single grant kind that pairs code 10 with the name client_credential. get returns it for 10
 * and null for any other code, since the scan has only this one constant to check.
 */
package com.renronor.model.wx.type;

import com.renronor.model.type.NameValuePair;

public enum GrantType implements NameValuePair {

	CLIENT_CREDENTIAL(10, "client_credential");

	private final int value;

	private final String name;

	private GrantType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public final int getValue() {
		return value;
	}

	public final String getName() {
		return name;
	}

	public final static GrantType get(int value) {
		for (int i = 0; i < GrantType.values().length; i++) {
			if (GrantType.values()[i].value == value)
				return GrantType.values()[i];
		}
		return null;
	}

}
