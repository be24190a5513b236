/*
 * Mark data access, adding queries for all marks and for one by id.
 */
package com.renronor.data.android;

import com.renronor.model.Mark;

import java.util.List;

public interface MarkDAO extends CommonDAO<Integer, Mark> {
	
	List<Mark> selectAll();

	Mark selectByMarkId(int markId) ;
	
}
