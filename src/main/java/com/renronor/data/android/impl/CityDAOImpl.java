/*
 * Supplies AbstractDAO with what it needs for City: the table name, a mapping from a Cursor row to
 * a model, a mapping from a model to ContentValues, and the key. selectAll runs a raw query
 * through the inherited select, which turns each row into a City with getModel.
 */
package com.renronor.data.android.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.renronor.data.android.CityDAO;
import com.renronor.model.City;

import java.util.List;

/**
 * Maps City to table d_city, keyed by the integer "id" column. The name is kept in column nm.
 */
public class CityDAOImpl extends AbstractDAO<Integer, City> implements CityDAO {
    @Override
    protected String getTableName() {
        return "d_city";
    }

    @Override
    public List<City> selectAll() {
        // The query has no placeholders, so no selection arguments are passed.
        return select("SELECT * FROM d_city", null);
    }

    @Override
    protected City getModel(Cursor c) {
        // Column names here must match the keys written in getContentValue.
        City city = new City();
        // Each column is looked up by name, so the mapping works whatever the column order in the
        // table.
        city.setId(c.getInt(c.getColumnIndex("id")));
        city.setName(c.getString(c.getColumnIndex("nm")));
        city.setAbbr(c.getString(c.getColumnIndex("abbr")));
        city.setCode(c.getString(c.getColumnIndex("code")));
        city.setLat(c.getDouble(c.getColumnIndex("lat")));
        city.setLng(c.getDouble(c.getColumnIndex("lng")));
        city.setMapsize(c.getDouble(c.getColumnIndex("mapsize")));
        city.setDataFile(c.getString(c.getColumnIndex("dataFile")));
        city.setDetailFile(c.getString(c.getColumnIndex("detailFile")));
        city.setDataSize(c.getDouble(c.getColumnIndex("dataSize")));
        return city;
    }

    @Override
    protected ContentValues getContentValue(City city) {
        ContentValues cv = new ContentValues();
        // The key is written explicitly, so a stored row keeps the id the City already carries.
        cv.put("id", city.getId());
        cv.put("nm", city.getName());
        cv.put("abbr", city.getAbbr());
        cv.put("code", city.getCode());
        cv.put("lat", city.getLat());
        cv.put("lng", city.getLng());
        cv.put("mapsize", city.getMapsize());
        cv.put("dataFile", city.getDataFile());
        cv.put("detailFile", city.getDetailFile());
        cv.put("dataSize", city.getDataSize());
        return cv;
    }

    @Override
    protected Integer getId(City city) {
        // The key AbstractDAO uses for this row; it is the same value written to the id column.
        return city.getId();
    }
}
