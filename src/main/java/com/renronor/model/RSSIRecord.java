/*
 * Holds one reading as plain fields: sn is a long serial of the same kind as POS.starSn, rssi an
 * int strength, factor a double weight and date a java.util.Date that the setter stores without
 * copying.
 */
package com.renronor.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One beacon sighting: the star serial, its signal strength, a weight and the time.
 */
public class RSSIRecord implements Serializable {

	private static final long serialVersionUID = -3026239342489546536L;

	private long sn;
	private int rssi;
	private double factor;
	private Date date;

	public long getSn() {
		return sn;
	}

	public void setSn(long sn) {
		this.sn = sn;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
