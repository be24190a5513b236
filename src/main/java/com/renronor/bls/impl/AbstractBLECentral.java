/*
 * Holds a central's current BLE state and its listener; setState stores the state, then notifies
 * mListener, which must already be set.
 */
package com.renronor.bls.impl;

import com.renronor.bls.BLECentral;
import com.renronor.bls.BLSManager;

public abstract class AbstractBLECentral {

	protected BLECentral.BLECentralListener mListener;

	protected BLSManager.BLSManagerState mState;

	public BLSManager.BLSManagerState getState() {
		return mState;
	}

	protected void setState(BLSManager.BLSManagerState state) {
		mState = state;
		mListener.didUpdateState(state);
	}

}
