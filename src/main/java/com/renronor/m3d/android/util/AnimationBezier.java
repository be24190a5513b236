/*
 * Interpolates every coordinate of a float array along a cubic Bezier curve from begin to end and
 * pushes each result to a listener. Both inner control points are derived from power.
 */
package com.renronor.m3d.android.util;

public class AnimationBezier extends Animation {

	public interface UpdateListener {
		public boolean update(float[] current);
		public void finish();
	}

	protected final int size;
	protected final float[][] positions = new float[4][];
	private float[] c = new float[4];
	protected final float[] current;
	protected final UpdateListener listener;

	public AnimationBezier(long length, float power, float[] begin, float[] end, UpdateListener listener) {
		super(length);
		size = begin.length;

		positions[0] = begin;
		positions[1] = new float[size];
		positions[2] = new float[size];
		positions[3] = end;

		// With begin 0, end 10 and power 0.25, the control points become 2.5 and 7.5.
		for (int i = 0; i != size; i++) {
			float diff = (end[i] - begin[i]);
			for (int j = 0; j != 4; j++) {
				positions[1][i] = begin[i] + diff * power;
				positions[2][i] = end[i] - diff * power;
			}
		}

		current = new float[size];
		this.listener = listener;
	}

	@Override
	public void start() { }

	@Override
	public boolean update(float percent, long time) {
		// These are the Bernstein weights, which always sum to 1; at percent 0.5 they are 0.125,
		// 0.375, 0.375 and 0.125, giving 0 + 0.9375 + 2.8125 + 1.25 = 5 for the example.
		float temp = (1 - percent);
		c[0] = temp * temp * temp;
		c[1] = 3 * temp * temp * percent;
		c[2] = 3 * temp * percent * percent;
		c[3] = percent * percent * percent;

		for (int i = 0; i != size; i++) {
			current[i] = 0;
			for (int j = 0; j != 4; j++) {
				current[i] += c[j] * positions[j][i];
			}
		}

		// The listener gets the same current array on every call, and the next update overwrites
		// it.
		listener.update(current);
		return false;
	}

	@Override
	public void finish() {
		// At percent 1 only the last weight is nonzero, so the listener sees exactly end before
		// finish.
		update(1, 0);
		listener.finish();
	}

}
