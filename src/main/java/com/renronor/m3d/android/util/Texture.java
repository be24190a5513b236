/*
 * Holds an integer texture id and ignores any update to zero or a negative value.
 */
package com.renronor.m3d.android.util;

import com.renronor.util.Holder;

public class Texture extends Holder<Integer> {

	public Texture(int i) {
		super(i);
	}

	public static interface Loader<I> {
		public Texture load(I input);
	}

	@Override
	public void set(Integer t) {
		if(t > 0){
			super.set(t);
		}
	}


}
