/*
 * Stores user marks in the d_mark table, turning a Mark into column values and back. On write, the
 * picture array is flattened into one string joined by ", ", and on read it is split on the same
 * separator. markDate is written as a long but read back through a double. Queries return every
 * mark or one mark by id, and update and delete use the inherited id key.
 */
package com.renronor.data.android.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.renronor.data.android.MarkDAO;
import com.renronor.model.Mark;
import com.renronor.util.Util;

import java.util.List;

public class MarkDAOImpl extends AbstractDAO<Integer, Mark> implements MarkDAO {
    @Override
    protected String getTableName() {
        return "d_mark";
    }

    @Override
    protected Mark getModel(Cursor c) {
        Mark result = new Mark();
        result.setId(c.getInt(c.getColumnIndex("id")));
        result.setUserId(c.getLong(c.getColumnIndex("userId")));
        result.setCityId(c.getInt(c.getColumnIndex("cityId")));
        result.setMallId(c.getInt(c.getColumnIndex("mallId")));
        result.setFloorId(c.getInt(c.getColumnIndex("floorId")));
        result.setShopId(c.getInt(c.getColumnIndex("shopId")));
        result.setX(c.getFloat(c.getColumnIndex("x")));
        result.setY(c.getFloat(c.getColumnIndex("y")));
        result.setMessage(c.getString(c.getColumnIndex("message")));
        result.setType(c.getInt(c.getColumnIndex("type")));
        result.setScore(c.getInt(c.getColumnIndex("score")));
        result.setExpenses(c.getFloat(c.getColumnIndex("expenses")));
        // A picture entry that itself contains ", " comes back as two entries after the split.
        String strPictures = c.getString(c.getColumnIndex("pictures"));
        // A null or empty column (a mark without pictures) gives a null array, not an empty one.
        result.setPictures(strPictures == null || strPictures.length() == 0 ? null : strPictures.split(", "));
        // Read through getDouble and truncated toward zero by the cast.
        result.setMarkDate((long) c.getDouble(c.getColumnIndex("markDate")));
        return result;
    }

    @Override
    protected ContentValues getContentValue(Mark mark) {
        ContentValues result = new ContentValues();
        result.put("id", mark.getId());
        result.put("userId", mark.getUserId());
        result.put("cityId", mark.getCityId());
        result.put("mallId", mark.getMallId());
        result.put("floorId", mark.getFloorId());
        result.put("shopId", mark.getShopId());
        result.put("x", mark.getX());
        result.put("y", mark.getY());
        result.put("message", mark.getMessage());
        result.put("type", mark.getType());
        result.put("score", mark.getScore());
        result.put("expenses", mark.getExpenses());
        // The separator must match the one getModel splits on, or the pictures will not read back
        // as the same array.
        result.put("pictures", Util.StringConcat(mark.getPictures(), ", "));
        result.put("markDate", mark.getMarkDate());
        return result;
    }

    @Override
    public List<Mark> selectAll() {
        String sql = "select * from d_mark";
        // There is no where clause, so null is passed as the arguments.
        return select(sql, null);
    }

    @Override
    public Mark selectByMarkId(int markId) {
        String sql = "select * from d_mark where id=?";
        String[] args = new String[]{"" + markId};
        // Returns the first matching row only, or null if no mark has that id.
        return selectOne(sql, args);
    }

    @Override
    protected Integer getId(Mark mark){
        return mark.getId();
    }
}
