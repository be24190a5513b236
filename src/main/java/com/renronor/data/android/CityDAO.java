/*
 * City data access keyed by Integer, adding a query for every city.
 */
package com.renronor.data.android;

import com.renronor.model.City;

import java.util.List;

public interface CityDAO extends CommonDAO<Integer, City> {

	List<City> selectAll();
	
}
