/*
 * Records starred malls as pairs of a star serial number and a mall id in d_star. The key is
 * starSn rather than id, so getId, updateModel and deleteModel all address the starSn column.
 * insertModel is inherited unchanged.
 */
package com.renronor.data.android.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.renronor.data.android.StarDAO;
import com.renronor.model.SnMallPair;

public class StarDAOImpl extends AbstractDAO<Long, SnMallPair> implements StarDAO {
    @Override
    protected String getTableName() {
        return "d_star";
    }

    @Override
    protected SnMallPair getModel(Cursor c) {
        SnMallPair pair = new SnMallPair();
        pair.setStarSn(c.getLong(c.getColumnIndex("starSn")));
        pair.setMallId(c.getInt(c.getColumnIndex("mallId")));
        return pair;
    }

    @Override
    protected ContentValues getContentValue(SnMallPair pair) {
        ContentValues result = new ContentValues();
        result.put("starSn", pair.getStarSn());
        result.put("mallId", pair.getMallId());
        return result;
    }

    @Override
    protected Long getId(SnMallPair pair) {
        return pair.getStarSn();
    }

    @Override
    public int selectMallIdByStarSn(long starSn){
        String sql = "SELECT * FROM d_star WHERE starSn=?";
        String[] args = new String[]{"" + starSn};
        SnMallPair pair = selectOne(sql, args);
        // Returns 0 when no row has that serial.
        return pair != null ? pair.getMallId() : 0;
    }

    @Override
    public int updateModel(SnMallPair data){
        // Works like the inherited version but matches starSn, e.g. serial 7 gives the clause
        // starSn=? with the argument "7".
        return (data != null) ? update(data, "starSn=?", new String[]{""+getId(data)}) : 0;
    }

    @Override
    public int deleteModel(Long starSn) {
        return delete("starSn=?", new String[]{"" + starSn});
    }
}
