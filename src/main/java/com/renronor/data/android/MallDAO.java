/*
 * Mall data access, with lookup by city or by mall id and a per-city list update.
 */
package com.renronor.data.android;

import com.renronor.model.Mall;

import java.util.List;

public interface MallDAO extends CommonDAO<Integer, Mall> {

	List<Mall> selectByCityId(int cityId);
	
	Mall selectByMallId(int mallId) ;

	int updateMallOfCityList(int cityId, List<Mall> list);

}
