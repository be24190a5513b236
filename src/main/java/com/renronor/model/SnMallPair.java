/*
 * Maps one beacon serial, a long like POS.starSn, to the int id of its mall, so a sighted beacon
 * can be tied to a mall.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * A row of the star lookup table: the mall a beacon serial belongs to.
 */
public class SnMallPair implements Serializable {

	private static final long serialVersionUID = 3102228744887297882L;

	private long starSn;
	private int mallId;

	public long getStarSn() {
		return starSn;
	}

	public void setStarSn(long starSn) {
		this.starSn = starSn;
	}

	public int getMallId() {
		return mallId;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}
}
