/*
 * One class holds every shape of a floor, told apart only by the int t (a ShapeType value: 1
 * background, 2 shop, 3 facility icon); type and ico are further ints, and lr is the outline.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * A shape on a floor: a shop (STR), the floor's background (BG) or a facility icon (PICON), as
 * the ShapeType value t says. lr is the outline as x,y pairs; its first pair is where icons and
 * marks are put. floorLevel is the level of the shop's floor, for sorting; the server does not
 * send it.
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 3160411795324567781L;

	private int id;
	private int floorId;
	// 图形类型 (ShapeType)
	private int t;
	// 商店类型 (ShopType id)
	private int type;
	// 设施图标类型 (IcoType)
	private int ico;
	private String nm;
	// 首字母缩写
	private String abbr;
	// 房间号
	private String rno;
	private String logo;
	// 轮廓: x0, y0, x1, y1, ...
	private float[] lr;
	/**
	 * Stays 0 unless set locally, since the server does not send it; sorting by it before it is
	 * filled puts every shop on level 0.
	 */
	private int floorLevel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFloorId() {
		return floorId;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public int getT() {
		return t;
	}

	public void setT(int t) {
		this.t = t;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIco() {
		return ico;
	}

	public void setIco(int ico) {
		this.ico = ico;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getRno() {
		return rno;
	}

	public void setRno(String rno) {
		this.rno = rno;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public float[] getLr() {
		return lr;
	}

	public void setLr(float[] lr) {
		this.lr = lr;
	}

	public int getFloorLevel() {
		return floorLevel;
	}

	public void setFloorLevel(int floorLevel) {
		this.floorLevel = floorLevel;
	}
}
