/*
 * Adds to Point2D only the id of the shop the point belongs to; POISyncAction returns synced POIs
 * keyed by their new ids.
 */
package com.renronor.model;

/**
 * A navigation point of a shop: where a route to or from the shop starts. id, floorId, x and y
 * come from Point2D.
 */
public class POI extends Point2D {

	private static final long serialVersionUID = -3720958657989204912L;

	private int shopId;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
}
