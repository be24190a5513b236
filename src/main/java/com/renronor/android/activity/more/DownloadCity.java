/*
 * Holds one row of the city download list: the city, the group type that marks where a group
 * starts, the download status, the valid and total mall counts, and whether the row passes the
 * current search filter, which stays true until a search clears it.
 */
package com.renronor.android.activity.more;

import com.renronor.model.City;

public class DownloadCity {
	public enum Status {
		NOTAVA, PENDING, RUNNING, PAUSED, SUCCESSFUL, FAILED
	}
	
	public enum CityType {
		CURRENT, HOT, ABBR, NORMAL
	}
	
	City city;
	CityType cityType;
	Status status;
	int validMalls;
	int totalMalls;
	boolean isSearchResult = true;
	
	public CityType getCityType() {
		return cityType;
	}
	public void setCityType(CityType cityType) {
		this.cityType = cityType;
	}
	
	public boolean isSearchResult() {
		return isSearchResult;
	}
	public void setSearchResult(boolean isSearchResult) {
		this.isSearchResult = isSearchResult;
	}
	
	public City getCity() {
		return city;
	}
	public void setCity(City city) {
		this.city = city;
	}
	
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public int getValidMalls() {
		return validMalls;
	}
	public void setValidMalls(int validMalls) {
		this.validMalls = validMalls;
	}
	
	public int getTotalMalls() {
		return totalMalls;
	}
	public void setTotalMalls(int totalMalls) {
		this.totalMalls = totalMalls;
	}
	
	/**
	 * Reads the id through the city, so setCity must come before any lookup by id.
	 */
	public int getCityId() {
		return city.getId();
	}

}
