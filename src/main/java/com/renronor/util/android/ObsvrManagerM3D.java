/*
 * Declares a contract for sharing display state: registering and clearing java.util.Observer
 * instances for floor index, direction, render requests and indoor position, plus reading the
 * current floor index, mall and user location, setting the floor, and passing a selected shop with
 * its screen point.
 */
package com.renronor.util.android;

import android.graphics.Point;

import com.renronor.model.Mall;
import com.renronor.model.Shop;
import com.renronor.model.Track;

import java.util.Observer;

public interface ObsvrManagerM3D {
    //
    // Observer Patterns for display state
    //
    public void clearFloorIndexObservers();
    public void addFloorIndexObserver(Observer observer);
    public void addDirectionObserver(Observer observer);
    public void clearDirectionObserver();
    public void clearRequestRenderObserver();
    public void addRequestRenderObserver(Observer observer);
    public void requestRender();
    public void addIndoorPositionObserver(Observer observer);
    public Track getMyLocation();
    public void clearIndoorPositionObserver();
    public int getCurrentFloorIndex();
    public void setCurrentFloorIndex(int index);
    public void setSelectedShop(Shop shop, Point screenPt);
    public Mall getCurrentMall();
}
