/*
 * Records a start and finish time from the wall clock, spaced by the given length, and calls start
 * each time it is built or reset. Subclasses supply start, update and finish.
 */
package com.renronor.m3d.android.util;

public abstract class Animation {

	long startTime = 0;
	long finishTime = 0;
	long length = 0;

	public Animation(long length) {
		this.length = length;
		reset();
	}

	public void reset() {
		// Reset restamps both times from now, so it restarts the full length rather than resuming.
		startTime = System.currentTimeMillis();
		finishTime = startTime + length;
		start();
	}

	public abstract void start();
	public abstract boolean update(float percent, long time);
	public abstract void finish();

}
