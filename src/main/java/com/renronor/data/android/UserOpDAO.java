/*
 * UserOp data access keyed by Integer, adding a query for every record.
 */
package com.renronor.data.android;

import com.renronor.model.UserOp;

import java.util.List;

public interface UserOpDAO extends CommonDAO<Integer, UserOp> {

	List<UserOp> selectAll();

}
