package com.renronor.model;

import java.io.Serializable;

public class Point2D implements Serializable {
	private static final long serialVersionUID = 8060568780629134602L;
	private int id;
	private int floorId;
	private float x;
	private float y;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the floorId
	 */
	public int getFloorId() {
		return floorId;
	}
	/**
	 * @param floorId the floorId to set
	 */
	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}
	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}
	/**
	 * @param x the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}
	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}
	/**
	 * @param y the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}
	
	/**
	 * Copies x, y and floorId but not id, and unlike sync it does not require matching ids. A null
	 * argument does nothing.
	 */
	public void setPoint2D (final Point2D another) {
		if(another != null) {
			setX(another.getX());
			setY(another.getY());
			setFloorId(another.getFloorId());
		}
	}
	

	@Override
	public boolean equals(Object o) {

		boolean flag = false;
		
		if(this == o) {
			flag = true;
		}else if(o != null && getClass() == o.getClass()) {
			Point2D that = (Point2D)o;
			if(floorId != that.floorId) {
				flag = false;
			}
			else if(id != that.id) {
				flag = false;
			}
			else if(Float.compare(that.x, x) != 0) {
				flag = false;
			}
			else if(Float.compare(that.y, y) != 0) {
				flag = false;
			}
			else {
				flag = true;
			}
		}
		
		return flag;
	}

	@Override
	public int hashCode() {

		int result = id;
		result = 31 * result + floorId;
		// Both +0.0f and -0.0f add 0 here.
		result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
		result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		return result;
	}
	
	/**
	 * Copies position and floor only when another has the same id. id itself is never changed.
	 */
	public void sync(Point2D another) {
		if(another != null && (another.id == id)) {
			x = another.x;
			y = another.y;
			floorId = another.floorId;
		}
	}
}
