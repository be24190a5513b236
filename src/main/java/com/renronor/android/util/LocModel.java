package com.renronor.android.util;

import com.renronor.model.Shop;
import com.renronor.model.Track;

/**
 * locator model
 */
public class LocModel {
    /*
     * location shop object
     */
    private Shop shop;

    /*
     * location track object
     */
    private Track track;

    /**
     * Get method of location shop
     * @return
     */
    public Shop getShop()
    {
        // Plain holder with no checks; shop and track stay null until their setters are called.
        return shop;
    }

    /**
     * Set method of location shop
     * @param shop
     */
    public void setShop(Shop shop)
    {
        this.shop = shop;
    }

    /**
     * Get method of location track object
     * @return
     */
    public Track getTrack()
    {
        return track;
    }

    /**
     * Set method of location track object
     * @param track
     */
    public void setTrack(Track track)
    {
        this.track = track;
    }
}
