/*
 * Carries text about one shop, linked to Shop.id only through the int shopId; pos is a String
 * rather than a Point2D, and tel and brief are plain strings too.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * Details of a shop: where it is, its phone and a brief.
 */
public class ShopDetail implements Serializable {

	private static final long serialVersionUID = -3521289658049934810L;

	private int shopId;
	private String pos;
	private String tel;
	private String brief;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
