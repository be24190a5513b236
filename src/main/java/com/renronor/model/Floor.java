/*
 * A plain serializable holder of one floor's id, name, order and keyed collections. Getters return
 * the live maps, so changes made through them change the floor itself.
 */
package com.renronor.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One floor of a mall. The JSON names are the field names: g holds the floor's shapes (shops,
 * background and icons) by shop id, pois/pops/poss its navigation points, POPs and beacon positions.
 */
public class Floor implements Serializable {

	private static final long serialVersionUID = 2671521945691753783L;

	private int id;
	private String nm;
	// 楼层序号, 用于排序
	private int level;
	// 图形索引 (shop id -> Shop)
	private HashMap<Integer, Shop> g;
	// 导航点索引 (id -> POI)
	private HashMap<Integer, POI> pois;
	// 路径点索引 (id -> POP)
	private HashMap<Integer, POP> pops;
	// 信标位置索引 (star SN -> POS)
	private HashMap<Long, POS> poss;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public HashMap<Integer, Shop> getG() {
		return g;
	}

	public void setG(HashMap<Integer, Shop> g) {
		this.g = g;
	}

	public HashMap<Integer, POI> getPois() {
		return pois;
	}

	public void setPois(HashMap<Integer, POI> pois) {
		this.pois = pois;
	}

	public HashMap<Integer, POP> getPops() {
		return pops;
	}

	public void setPops(HashMap<Integer, POP> pops) {
		this.pops = pops;
	}

	public HashMap<Long, POS> getPoss() {
		// Keyed by Long, unlike the Integer-keyed maps, so a lookup with an Integer key never
		// matches.
		return poss;
	}

	public void setPoss(HashMap<Long, POS> poss) {
		this.poss = poss;
	}
}
