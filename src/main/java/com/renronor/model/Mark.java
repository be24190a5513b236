package com.renronor.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Point2D plus user, city, mall and shop ids, a message, a score, expenses, pictures and a date.
 * id, floorId, x and y come from Point2D.
 */
public class Mark extends Point2D implements Serializable {

	private static final long serialVersionUID = -5937119908720233118L;
	private long userId;
	private int cityId;
	private int mallId;
	private int shopId;
	private String message;
	private int type;
	private int score;
	private float expenses;
	private String[] pictures;
	private long markDate;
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
	 * @return the cityId
	 */
	public int getCityId() {
		return cityId;
	}
	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	/**
	 * @return the mallId
	 */
	public int getMallId() {
		return mallId;
	}
	/**
	 * @param mallId the mallId to set
	 */
	public void setMallId(int mallId) {
		this.mallId = mallId;
	}
	/**
	 * @return the shopId
	 */
	public int getShopId() {
		return shopId;
	}
	/**
	 * @param shopId the shopId to set
	 */
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}
	/**
	 * @param score the score to set
	 */
	public void setScore(int score) {
		this.score = score;
	}
	/**
	 * @return the expenses
	 */
	public float getExpenses() {
		return expenses;
	}
	/**
	 * @param expenses the expenses to set
	 */
	public void setExpenses(float expenses) {
		this.expenses = expenses;
	}
	/**
	 * @return the pictures
	 */
	public String[] getPictures() {
		return pictures;
	}
	/**
	 * @param pictures the pictures to set
	 */
	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}
	/**
	 * @return the markDate
	 */
	public long getMarkDate() {
		return markDate;
	}
	/**
	 * @param markDate the markDate to set
	 */
	public void setMarkDate(long markDate) {
		this.markDate = markDate;
	}
	

	/**
	 * Checks its own fields first and then defers to Point2D.equals for id, floor and coordinates.
	 * pictures is compared element by element through Arrays.equals, and message is compared
	 * case-sensitively.
	 */
	@Override
	public boolean equals(Object o) {

		boolean flag = false;
		if(this == o) {
			flag = true;
		}else if(o != null && getClass() == o.getClass()) {
			Mark that = (Mark)o;
			if(cityId != that.cityId) {
				flag = false;
			}
			else if(Float.compare(that.expenses, expenses) != 0) {
				flag = false;
			}
			else if(mallId != that.mallId) {
				flag = false;
			}
			else if(markDate != that.markDate) {
				flag = false;
			}
			else if(score != that.score) {
				flag = false;
			}
			else if(shopId != that.shopId) {
				flag = false;
			}
			else if(type != that.type) {
				flag = false;
			}
			else if(userId != that.userId) {
				flag = false;
			}
			else if(message != null ? !message.equals(that.message) : that.message != null) {
				flag = false;
			}
			else if(!Arrays.equals(pictures, that.pictures)) {
				flag = false;
			}
			else flag = super.equals(o);

		}
		return flag;
	}
	
	@Override
	public int hashCode() {
		int result = (int) (userId ^ (userId >>> 32));
		result = 31 * result + cityId;
		result = 31 * result + mallId;
		result = 31 * result + shopId;
		result = 31 * result + (message != null ? message.hashCode() : 0);
		result = 31 * result + type;
		result = 31 * result + score;
		result = 31 * result + (expenses != +0.0f ? Float.floatToIntBits(expenses) : 0);
		result = 31 * result + (pictures != null ? Arrays.hashCode(pictures) : 0);
		result = 31 * result + (int) (markDate ^ (markDate >>> 32));
		// Includes Point2D's hash so that id, floor and coordinates count, matching equals.
		result = 31 * result + super.hashCode();
		return result;
	}
	
	/**
	 * Matches on the Point2D id and does nothing on null or a different id. message and each
	 * picture are copied into new String objects, so this Mark does not share the source's array.
	 */
	public void sync(Mark another) {
		if(another != null && (another.getId() == getId())) {
			userId = another.userId;
			cityId = another.cityId;
			mallId = another.mallId;
			shopId = another.shopId;
			message = another.message == null ? null : String.copyValueOf(another.message.toCharArray());
			type = another.type;
			score = another.score;
			expenses = another.expenses;
			if(another.pictures == null) {
				pictures = null;
			}else if(another.pictures.length == 0){
				// An empty source array becomes a one-element array here, so after sync pictures
				// is never of length 0.
				pictures = new String[1];
				pictures[0] = "";
			}else {
				pictures = new String[another.pictures.length];
				for(int i = 0; i < another.pictures.length; i++) {
					pictures[i] = another.pictures[i] == null ? null : String.copyValueOf(another.pictures[i].toCharArray());
				}
			}
			markDate = another.markDate;
			// Copies x, y and floorId. The id check has already passed, so the same condition
			// holds there.
			super.sync(another);
		}
	}
}
