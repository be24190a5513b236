/*
 * Keeps a lock-guarded list of animations. tick snapshots the list, finishes and removes any
 * animation past its end time, advances the rest, and records whether any animation was live.
 */
package com.renronor.m3d.android.util;

import com.renronor.m3d.android.OpenglRenderer;

import java.util.ArrayList;

/**
 * Runs animations by wall-clock time. Animations may be added from the UI thread or the GL
 * thread; tick() runs them on the GL thread, once a frame.
 */
public class Animator {
	private final ArrayList<Animation> animations = new ArrayList<Animation>();

	/**
	 * Whether the last tick ran any animation, so another frame is wanted.
	 */
	protected boolean updateResult = false;

	/**
	 * Asks for a frame too, so the animation starts under on-demand rendering.
	 */
	public void addAnimation(Animation animation) {
		synchronized (animations) {
			animations.add(animation);
		}
		OpenglRenderer.getParameter().requestRender();
	}

	/**
	 * Updates each animation with its progress (0 to 1); one past its finish time is finished and
	 * dropped. Callbacks run on a copy, so they may add animations.
	 */
	public void tick() {
		ArrayList<Animation> current;
		synchronized (animations) {
			current = new ArrayList<Animation>(animations);
		}
		long now = System.currentTimeMillis();
		for (Animation animation : current) {
			// finish replaces update on that tick, so update never receives progress 1 or more.
			if (now >= animation.finishTime) {
				animation.finish();
				synchronized (animations) {
					animations.remove(animation);
				}
			} else {
				// Worked case: an animation started 200 ms ago with length 1000 gets progress 0.2
				// and elapsed 200.
				animation.update((float) (now - animation.startTime) / animation.length, now - animation.startTime);
			}
		}
		// True whenever the snapshot was non-empty, even if every animation in it just finished,
		// which asks for one more frame.
		updateResult = !current.isEmpty();
	}
}
