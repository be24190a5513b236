/*
 * Serializes only id, the two POP ids and the weight v; point1 and point2 are transient, so a
 * deserialized Path has them null until the POPs are looked up again from p1 and p2.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * An arc between the POPs p1 and p2 with the weight v; a weight near 0 means the straight distance.
 * point1 and point2 are the resolved POPs, set at run time and not sent.
 */
public class Path implements Serializable {

	private static final long serialVersionUID = -651203574895259915L;

	private int id;
	/**
	 * These must be ids the server knows: the test takes them from the keys POPSyncAction
	 * returned, not from the unsaved POP objects.
	 */
	private int p1;
	private int p2;
	private float v;
	// Resolved from p1 and p2 by the route and locating code.
	private transient POP point1;
	private transient POP point2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public float getV() {
		return v;
	}

	public void setV(float v) {
		this.v = v;
	}

	public POP getPoint1() {
		return point1;
	}

	public void setPoint1(POP point1) {
		this.point1 = point1;
	}

	public POP getPoint2() {
		return point2;
	}

	public void setPoint2(POP point2) {
		this.point2 = point2;
	}
}
