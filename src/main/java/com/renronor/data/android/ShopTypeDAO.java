/*
 * ShopType data access, adding a query for all types and a bulk list update.
 */
package com.renronor.data.android;

import com.renronor.model.type.ShopType;

import java.util.List;

public interface ShopTypeDAO extends CommonDAO<Integer, ShopType> {

	List<ShopType> selectAll();
	
	int updateShopTypeList(List<ShopType> shopTypeList);

}
