/*
 * Extends Point2D with a beacon's long serial and the two POP ids of the arc it lies on;
 * POSSyncAction returns the synced POSs keyed by that serial.
 */
package com.renronor.model;

/**
 * Where a beacon ("star") stands on a floor, between the POPs p1 and p2 (p1 == p2 when it stands
 * at a POP). id, floorId, x and y come from Point2D.
 */
public class POS extends Point2D {

	private static final long serialVersionUID = -2875293200062377941L;

	private long starSn;
	private int p1;
	private int p2;

	public long getStarSn() {
		return starSn;
	}

	public void setStarSn(long starSn) {
		this.starSn = starSn;
	}

	public int getP1() {
		return p1;
	}

	public void setP1(int p1) {
		this.p1 = p1;
	}

	public int getP2() {
		return p2;
	}

	public void setP2(int p2) {
		this.p2 = p2;
	}
}
