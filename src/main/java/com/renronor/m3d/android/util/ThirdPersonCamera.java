/*
 * Keeps an orbit camera's target, distance and angles, lets gestures change them, and turns them
 * each frame into one view-projection matrix. action clamps target and distance to the limits from
 * setMinMaxDistanceTargetXZ and then rebuilds the matrix, so getMatrixVP reflects changes only
 * after action. resize must run before drawing, since the projection starts as identity.
 */
package com.renronor.m3d.android.util;

import android.opengl.Matrix;

import com.renronor.m3d.android.ModelSelector;
import com.renronor.util.Holder;

/**
 * Looks at a target from a distance, turned by alpha (yaw about the vertical) and raised by beta
 * (pitch, pi/2 looking straight down). The eye sits at target + distance * (cos beta cos alpha,
 * sin beta, cos beta sin alpha).
 */
public class ThirdPersonCamera {
	private static final float FOVY = 45.0f;
	/**
	 * Near and far planes in world units: geometry nearer than 10 or farther than 10000 from the
	 * eye is clipped.
	 */
	private static final float NEAR = 10.0f;
	private static final float FAR = 10000.0f;

	private final float[] target = new float[3];
	private float distance = 500.0f;
	private float alpha = ModelSelector.DEFAULT_3D_CAMERA_ALPHA;
	/**
	 * Kept in a Holder so other code can read the live pitch; setBeta and addAngle write through
	 * it.
	 */
	private final Holder<Float> beta = new Holder<Float>(ModelSelector.DEFAULT_3D_CAMERA_BETA);
	/**
	 * Only setScreenSize changes it. Until then addTarget treats the view as one pixel high and
	 * moves far per pixel.
	 */
	private float screenSize = 1.0f;

	/**
	 * Set from a floor: the target stays over it and the distance between the limits.
	 */
	private AABB targetLimit = null;
	/**
	 * With no floor set, distance limits are 0 and Float.MAX_VALUE, so any positive distance
	 * passes.
	 */
	private float minDistance = 0.0f;
	private float maxDistance = Float.MAX_VALUE;

	private final float[] matrixProjection = new float[16];
	private final float[] matrixView = new float[16];
	private final float[] matrixVP = new float[16];

	public ThirdPersonCamera() {
		Matrix.setIdentityM(matrixProjection, 0);
	}

	/**
	 * A copy of the target (x, y, z).
	 */
	public float[] getTarget() {
		return target.clone();
	}

	public void setTarget(float x, float y, float z) {
		target[0] = x;
		target[1] = y;
		target[2] = z;
	}

	/**
	 * Moves the target by a drag of (dx, dy) screen pixels, so the scene follows the finger.
	 */
	public void addTarget(float dx, float dy) {
		// k is world units per pixel at the target: the visible height, 2 * distance * tan(22.5°),
		// divided by the view's pixel height. At distance 500 and a height of 1000 pixels, k is
		// about 0.414.
		float k = 2.0f * distance * (float) Math.tan(Math.toRadians(FOVY / 2)) / screenSize;
		float sin = (float) Math.sin(alpha);
		float cos = (float) Math.cos(alpha);
		// Rotates the drag by the yaw into world x and z. At alpha 0, dx moves z by +dx * k and dy
		// moves x by -dy * k.
		target[0] -= (sin * dx + cos * dy) * k;
		target[2] += (cos * dx - sin * dy) * k;
	}

	/**
	 * Moves the target in world units.
	 */
	public void addTarget(float x, float y, float z) {
		target[0] += x;
		target[1] += y;
		target[2] += z;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * The pitch as a holder, for billboards that tilt with the camera.
	 */
	public Holder<Float> getBetaHolder() {
		return beta;
	}

	public void setBeta(float beta) {
		this.beta.set(beta);
	}

	public void addAngle(float alpha, float beta) {
		// Neither angle is wrapped or clamped here.
		this.alpha += alpha;
		this.beta.set(this.beta.get() + beta);
	}

	/**
	 * Pixels that span the view's height at the target's distance.
	 */
	public float getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(int width, int height) {
		// Width is ignored; only the height sets the pixel scale.
		screenSize = height;
	}

	/**
	 * Projection for a viewport of width by height pixels.
	 */
	public void resize(int width, int height) {
		// Aspect uses float division, so a height of 0 gives an infinite aspect.
		Matrix.perspectiveM(matrixProjection, 0, FOVY, (float) width / height, NEAR, FAR);
	}

	/**
	 * Keeps the target over the box (x and its y as world z) and the distance from minDistance to
	 * aabb.r() * maxDistanceRatio.
	 */
	public void setMinMaxDistanceTargetXZ(AABB aabb, float maxDistanceRatio, float minDistance) {
		targetLimit = aabb;
		this.minDistance = minDistance;
		// A 600 by 800 floor has r = 500, so a ratio of 2 allows distances up to 1000.
		maxDistance = aabb.r() * maxDistanceRatio;
	}

	public void checkTarget() {
		if (targetLimit != null) {
			// Clamps x into the box's x range and z into its y range, because the box's y is world
			// z.
			target[0] = Math.max(targetLimit.minX, Math.min(targetLimit.maxX, target[0]));
			target[2] = Math.max(targetLimit.minY, Math.min(targetLimit.maxY, target[2]));
		}
	}

	/**
	 * Where the limits cross, the minimum wins.
	 */
	public void checkDistance() {
		// For example, with minDistance 100 and maxDistance 80, every distance becomes 100.
		distance = Math.max(minDistance, Math.min(maxDistance, distance));
	}

	/**
	 * Keeps the camera in its limits and computes this frame's view-projection matrix.
	 */
	public void action() {
		checkTarget();
		checkDistance();
		float b = beta.get();
		float cosB = (float) Math.cos(b);
		float sinB = (float) Math.sin(b);
		float cosA = (float) Math.cos(alpha);
		float sinA = (float) Math.sin(alpha);
		// Up is the camera's own, so it stays defined when looking straight down.
		Matrix.setLookAtM(matrixView, 0,
			target[0] + distance * cosB * cosA, target[1] + distance * sinB, target[2] + distance * cosB * sinA,
			target[0], target[1], target[2],
			-sinB * cosA, cosB, -sinB * sinA);
		// Projection times view, so the view transform applies to a point first. The same array is
		// overwritten each frame.
		Matrix.multiplyMM(matrixVP, 0, matrixProjection, 0, matrixView, 0);
	}

	/**
	 * Returns the live array, which the next action overwrites.
	 */
	public float[] getMatrixVP() {
		return matrixVP;
	}
}
