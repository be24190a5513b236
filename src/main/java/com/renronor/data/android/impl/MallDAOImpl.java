/*
 * Stores malls in the d_mall table. Each Mall field maps to a column of the same name in both
 * directions, so getModel reads back exactly the columns getContentValue writes. Lookups go by
 * city, giving a list, or by mall id, giving one row or null. A city's malls can also be replaced
 * as a whole set. Rows are keyed by the id column, which the inherited update and delete use.
 */
package com.renronor.data.android.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.renronor.data.android.MallDAO;
import com.renronor.model.Mall;

import java.util.List;

public class MallDAOImpl extends AbstractDAO<Integer, Mall> implements MallDAO {
    @Override
    protected String getTableName() {
        return "d_mall";
    }

    @Override
    public List<Mall> selectByCityId(int cityId) {
        String sql = "SELECT * FROM d_mall WHERE cityId=?";
        String[] args = new String[]{"" + cityId};
        // Returns every mall whose cityId matches, or an empty list when the city has none.
        return select(sql, args);
    }

    @Override
    public Mall selectByMallId(int mallId) {
        String sql = "SELECT * FROM d_mall WHERE id=?";
        String[] args = new String[]{"" + mallId};
        // Returns the first matching row only, or null when no mall has that id.
        return selectOne(sql, args);
    }

    @Override
    public int updateMallOfCityList(int cityId, List<Mall> malls) {
        // Removes the city's existing rows first, so the new list replaces them instead of sitting
        // beside them.
        int cntDel = delete("cityId=?", new String[]{"" + cityId});
        int cntIns = insert(malls);
        // Returns rows deleted plus list size, e.g. 3 old malls replaced by 5 new ones gives 8.
        return cntDel + cntIns;
    }

    @Override
    protected Mall getModel(Cursor c) {
        // Columns are looked up by name, so the query must return every one of them, as SELECT *
        // does.
        Mall mall = new Mall();
        mall.setId(c.getInt(c.getColumnIndex("id")));
        mall.setCityId(c.getInt(c.getColumnIndex("cityId")));
        mall.setLat(c.getDouble(c.getColumnIndex("lat")));
        mall.setLng(c.getDouble(c.getColumnIndex("lng")));
        mall.setLogo(c.getString(c.getColumnIndex("logo")));
        mall.setType(c.getInt(c.getColumnIndex("type")));
        mall.setNm(c.getString(c.getColumnIndex("nm")));
        mall.setAbbr(c.getString(c.getColumnIndex("abbr")));
        mall.setW(c.getInt(c.getColumnIndex("w")));
        mall.setH(c.getInt(c.getColumnIndex("h")));
        mall.setAddr(c.getString(c.getColumnIndex("addr")));
        mall.setFocus_count(c.getInt(c.getColumnIndex("focus_count")));
        mall.setInterAngle(c.getFloat(c.getColumnIndex("interAngle")));
        mall.setRatio(c.getFloat(c.getColumnIndex("ratio")));
        mall.setDataFile(c.getString(c.getColumnIndex("dataFile")));
        mall.setDetailFile(c.getString(c.getColumnIndex("detailFile")));
        mall.setDataSize(c.getDouble(c.getColumnIndex("dataSize")));
        return mall;
    }

    @Override
    protected ContentValues getContentValue(Mall mall) {
        ContentValues cv = new ContentValues();
        // The id is written too, so an inserted row keeps the model's own key.
        cv.put("id", mall.getId());
        cv.put("cityId", mall.getCityId());
        cv.put("lat", mall.getLat());
        cv.put("lng", mall.getLng());
        cv.put("logo", mall.getLogo());
        cv.put("type", mall.getType());
        cv.put("nm", mall.getNm());
        cv.put("abbr", mall.getAbbr());
        cv.put("w", mall.getW());
        cv.put("h", mall.getH());
        cv.put("addr", mall.getAddr());
        cv.put("focus_count", mall.getFocus_count());
        cv.put("interAngle", mall.getInterAngle());
        cv.put("ratio", mall.getRatio());
        cv.put("dataFile", mall.getDataFile());
        cv.put("detailFile", mall.getDetailFile());
        cv.put("dataSize", mall.getDataSize());
        return cv;
    }

    @Override
    protected Integer getId(Mall mall){
        return mall.getId();
    }
}
