/*
 * Track data access keyed by Integer, adding a query for every track.
 */
package com.renronor.data.android;

import com.renronor.model.Track;

import java.util.List;

public interface TrackDAO extends CommonDAO<Integer, Track> {

	List<Track> selectAll();

}
