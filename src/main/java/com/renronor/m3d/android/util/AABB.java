/*
 * Grows a 2D box by points and by other boxes, and derives its centre and radius on demand.
 */
package com.renronor.m3d.android.util;

/**
 * Axis-aligned box in floor-plan coordinates (x, y), which are world x and z. Empty until a
 * point is added.
 */
public class AABB {
	/**
	 * Starts inverted, so the first add sets both min and max to that point. On a box with nothing
	 * added, mx() is 0 and r() is infinite.
	 */
	float minX = Float.MAX_VALUE;
	float minY = Float.MAX_VALUE;
	float maxX = -Float.MAX_VALUE;
	float maxY = -Float.MAX_VALUE;

	public void add(float x, float y) {
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
	}

	public void add(AABB other) {
		add(other.minX, other.minY);
		add(other.maxX, other.maxY);
	}

	/**
	 * Centre x.
	 */
	public float mx() {
		return (minX + maxX) / 2;
	}

	/**
	 * Centre y (world z).
	 */
	public float my() {
		return (minY + maxY) / 2;
	}

	/**
	 * Radius: half the diagonal.
	 */
	public float r() {
		// A box from (0, 0) to (6, 8) gives hypot 10, so r = 5.
		return (float) Math.hypot(maxX - minX, maxY - minY) / 2;
	}
}
