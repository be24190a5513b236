/*
 * Mutable bean for a district: id, parent id, city id and name, plus a list of neighborhoods held
 * as nested District objects.
 */
package com.renronor.model.dp;

import java.util.ArrayList;
import java.util.List;

public class District {
    private int id;
    private int parent_id;
    private int city_id;
    private String district_name;
    /**
     * Starts empty so callers can add without a null check, and setNeighborhoods replaces the
     * reference outright.
     */
    private List<District> neighborhoods = new ArrayList<District>();

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(final int parent_id) {
        this.parent_id = parent_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(final String district_name) {
        this.district_name = district_name;
    }

    /**
     * Returns the stored list, not a copy, so callers share it and can change it.
     */
    public List<District> getNeighborhoods() {
        return neighborhoods;
    }

    public void setNeighborhoods(final List<District> neighborhoods) {
        this.neighborhoods = neighborhoods;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(final int city_id) {
        this.city_id = city_id;
    }
}
