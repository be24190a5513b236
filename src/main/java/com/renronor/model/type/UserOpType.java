/*
 * Fixed catalogue of user operation codes, each constant pairing an int code, in steps of ten,
 * with a readable label. get turns a stored code back into its constant.
 */
package com.renronor.model.type;

public enum UserOpType implements NameValuePair {

	APP_START(10, "App start"),

	APP_END(20, "App end"),

	APP_ACTIVE(30, "App Active"),
	
	APP_PAUSE(40, "App Pause"),

	PAGE_IN(50, "Into Page"),

	PAGE_OUT(60, "Outof Page"),
	
	SELECT_CITY(70, "select city"),
	
	SELECT_MALL(80,"select mall"),
	
	SELECT_FLOOR(90, "select floor"),
	
	SELECT_SHOP(100, "select shop");
	

	private final int value;

	private final String name;

	private UserOpType(int value, String name) {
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
	 * Linear scan that returns null for a code no constant carries, such as 15. values() builds a
	 * fresh array on each call.
	 */
	public final static UserOpType get(int value) {
		for (int i = 0; i < UserOpType.values().length; i++) {
			if (UserOpType.values()[i].value == value)
				return UserOpType.values()[i];
		}
		return null;
	}

}
