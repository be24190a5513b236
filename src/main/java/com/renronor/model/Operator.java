/*
 * Carries the logged-in operator from LoginAction's result: an int id, the username and the
 * operatorKey string that each later operator action takes as its first argument.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * An operator of the survey tool, as login returns it. operatorKey goes with every operator call.
 */
public class Operator implements Serializable {

	private static final long serialVersionUID = -3470532647126757975L;

	private int id;
	private String username;
	private String operatorKey;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOperatorKey() {
		return operatorKey;
	}

	public void setOperatorKey(String operatorKey) {
		this.operatorKey = operatorKey;
	}
}
