/*
 * A plain serializable record of text fields for one mall, tied to it only by mallId. Every string
 * stays null until set.
 */
package com.renronor.model;

import java.io.Serializable;

/**
 * Details of a mall: opening hours, phone, transit (bus holds subway and bus text), brief.
 */
public class MallDetail implements Serializable {

	private static final long serialVersionUID = -172237242060633201L;

	/**
	 * Nothing in this class checks it against any Mall or map key.
	 */
	private int mallId;
	private String open;
	private String phone;
	private String bus;
	private String sinatopic;
	private String brief;

	public int getMallId() {
		return mallId;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBus() {
		return bus;
	}

	public void setBus(String bus) {
		this.bus = bus;
	}

	public String getSinatopic() {
		return sinatopic;
	}

	public void setSinatopic(String sinatopic) {
		this.sinatopic = sinatopic;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
