/*
 * SnMallPair data access keyed by Long, returning an int mall id for a sn.
 */
package com.renronor.data.android;

import com.renronor.model.SnMallPair;

public interface StarDAO extends CommonDAO<Long, SnMallPair> {

	int selectMallIdByStarSn(long sn);
	
}
