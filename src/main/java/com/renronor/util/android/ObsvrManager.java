/*
 * Holds the app-wide state in one eagerly built singleton and pairs five kinds of change with
 * their own Observable. Each of those setters stores its value first and then posts it, so an
 * observer that reads a getter during notification sees the new value. Page, city, mall and
 * outdoor position are stored without any notification. The direction is posted but never kept,
 * and a render request posts null with no state behind it. Observers run inside the setter call,
 * so a slow observer delays the setter's return.
 */
package com.renronor.util.android;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.renronor.model.City;
import com.renronor.model.Mall;
import com.renronor.model.Shop;
import com.renronor.model.Track;

import java.util.Observable;
import java.util.Observer;

/**
 * The app's shared state: current page, city, mall and floor index, outdoor and indoor position,
 * selected shop and compass direction. Observers are told of the floor index (Integer), the
 * indoor position (Track), the selected shop (Shop), the direction (Float) and render requests,
 * on the thread that made the change.
 */
public class ObsvrManager implements ObsvrManagerM3D {

	public enum PageLocationType {
		PAGE_TYPE_UNKNOWN, PAGE_TYPE_OUTDOOR, PAGE_TYPE_INDOOR
	}

	/**
	 * An Observable that tells its observers on every post.
	 */
	private static class Subject extends Observable {
		/**
		 * setChanged is needed because Observable.notifyObservers does nothing unless the changed
		 * flag is set; posting the same value twice therefore notifies twice.
		 */
		void post(Object arg) {
			setChanged();
			notifyObservers(arg);
		}
	}

	/**
	 * Built when the class loads, so getInstance never returns null and every caller shares this
	 * one object.
	 */
	private static final ObsvrManager sInstance = new ObsvrManager();

	public static ObsvrManager getInstance() {
		return sInstance;
	}

	private PageLocationType mCurrentPage = PageLocationType.PAGE_TYPE_UNKNOWN;
	private City mCurrentCity;
	private Mall mCurrentMall;
	/**
	 * Starts at 0, with no notification, until setCurrentFloorIndex is first called.
	 */
	private int mCurrentFloorIndex;
	private LatLng mOutdoorPosition;
	private Track mIndoorPosition;
	private Shop mSelectedShop;

	private final Subject mFloorIndexSubject = new Subject();
	private final Subject mIndoorPositionSubject = new Subject();
	private final Subject mShopSubject = new Subject();
	private final Subject mDirectionSubject = new Subject();
	private final Subject mRequestRenderSubject = new Subject();

	public PageLocationType getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(PageLocationType page) {
		mCurrentPage = page;
	}

	public City getCurrentCity() {
		return mCurrentCity;
	}

	public void setCurrentCity(City city) {
		mCurrentCity = city;
	}

	@Override
	public Mall getCurrentMall() {
		return mCurrentMall;
	}

	public void setCurrentMall(Mall mall) {
		mCurrentMall = mall;
	}

	public LatLng getOutdoorPosition() {
		return mOutdoorPosition;
	}

	public void setOutdoorPosition(LatLng position) {
		mOutdoorPosition = position;
	}

	@Override
	public int getCurrentFloorIndex() {
		return mCurrentFloorIndex;
	}

	@Override
	public void setCurrentFloorIndex(int index) {
		mCurrentFloorIndex = index;
		// Posts even when index equals the old value, so observers must cope with a repeated floor
		// change.
		mFloorIndexSubject.post(index);
	}

	@Override
	public void addFloorIndexObserver(Observer observer) {
		mFloorIndexSubject.addObserver(observer);
	}

	@Override
	public void clearFloorIndexObservers() {
		// Removes every registered floor observer, not only the caller's.
		mFloorIndexSubject.deleteObservers();
	}

	@Override
	public Track getMyLocation() {
		return mIndoorPosition;
	}

	/**
	 * null clears the position.
	 */
	public void setIndoorPosition(Track track) {
		mIndoorPosition = track;
		mIndoorPositionSubject.post(track);
	}

	@Override
	public void addIndoorPositionObserver(Observer observer) {
		mIndoorPositionSubject.addObserver(observer);
	}

	@Override
	public void clearIndoorPositionObserver() {
		mIndoorPositionSubject.deleteObservers();
	}

	public Shop getSelectedShop() {
		return mSelectedShop;
	}

	/**
	 * null deselects. screenPt is not kept.
	 */
	@Override
	public void setSelectedShop(Shop shop, Point screenPt) {
		mSelectedShop = shop;
		mShopSubject.post(shop);
	}

	public void addShopObserver(Observer observer) {
		mShopSubject.addObserver(observer);
	}

	public void deleteShopObserver(Observer observer) {
		mShopSubject.deleteObserver(observer);
	}

	/**
	 * The compass direction, as the engine's location model reads it (yaw).
	 */
	public void setDirection(float direction) {
		// Not stored, so an observer added later gets no direction until the next call.
		mDirectionSubject.post(direction);
	}

	@Override
	public void addDirectionObserver(Observer observer) {
		mDirectionSubject.addObserver(observer);
	}

	@Override
	public void clearDirectionObserver() {
		mDirectionSubject.deleteObservers();
	}

	@Override
	public void requestRender() {
		// The argument is null; observers learn only that a render was asked for.
		mRequestRenderSubject.post(null);
	}

	@Override
	public void addRequestRenderObserver(Observer observer) {
		mRequestRenderSubject.addObserver(observer);
	}

	@Override
	public void clearRequestRenderObserver() {
		mRequestRenderSubject.deleteObservers();
	}
}
