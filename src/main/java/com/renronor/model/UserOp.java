/*
 * Holds one logged action as three numbers: op as an int UserOpType value, opId as a long, and
 * opTime as a double whose unit the class does not fix.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * A row of l_userop: what the user did (a UserOpType value), on which id, and when.
 */
public class UserOp implements Serializable {

	private static final long serialVersionUID = -3696924657747961324L;

	private int op;
	private long opId;
	private double opTime;

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public long getOpId() {
		return opId;
	}

	public void setOpId(long opId) {
		this.opId = opId;
	}

	public double getOpTime() {
		return opTime;
	}

	public void setOpTime(double opTime) {
		this.opTime = opTime;
	}
}
