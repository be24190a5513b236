package com.renronor.model;

import java.io.Serializable;
import java.util.Date;

/**
 * equals and hashCode are inherited from Point2D, so userId, pathId, error and trackTime do not
 * affect equality.
 */
public class Track extends Point2D implements Serializable {

	private static final long serialVersionUID = 5838104622919505902L;
	private long userId;
	private int pathId;
	private float error;
	private Date trackTime;
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * @return the pathId
	 */
	public int getPathId() {
		return pathId;
	}
	/**
	 * @param pathId the pathId to set
	 */
	public void setPathId(int pathId) {
		this.pathId = pathId;
	}
	/**
	 * @return the error
	 */
	public float getError() {
		return error;
	}
	/**
	 * @param error the error to set
	 */
	public void setError(float error) {
		this.error = error;
	}
	/**
	 * @return the trackTime
	 */
	public Date getTrackTime() {
		return trackTime;
	}
	/**
	 * @param trackTime the trackTime to set
	 */
	public void setTrackTime(Date trackTime) {
		this.trackTime = trackTime;
	}
	
	/**
	 * Returns a new plain Point2D with the same id, floor and coordinates. Because of the getClass
	 * check, it never equals this Track.
	 */
	public Point2D getPoint2D(){
		Point2D p = new Point2D();
		p.setX(this.getX());
		p.setY(this.getY());
		p.setFloorId(this.getFloorId());
		p.setId(getId());
		return p;
	}

}
