/*
 * Keeps shop types (id, name, parent id, color) in the t_shop table, with each field mapped to a
 * column of the same name. The whole set can be read at once, or replaced by emptying the table
 * and inserting a new list.
 */
package com.renronor.data.android.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.renronor.data.android.ShopTypeDAO;
import com.renronor.model.type.ShopType;

import java.util.List;

public class ShopTypeDAOImpl extends AbstractDAO<Integer, ShopType> implements ShopTypeDAO {
    @Override
    protected String getTableName() {
        return "t_shop";
    }

    @Override
    protected ShopType getModel(Cursor c) {
        ShopType shopType = new ShopType();
        shopType.setId(c.getInt(c.getColumnIndex("id")));
        shopType.setName(c.getString(c.getColumnIndex("name")));
        shopType.setParentId(c.getInt(c.getColumnIndex("parentId")));
        shopType.setColor(c.getInt(c.getColumnIndex("color")));
        return shopType;
    }

    @Override
    protected ContentValues getContentValue(ShopType shopType) {
        ContentValues result = new ContentValues();
        result.put("id", shopType.getId());
        result.put("name", shopType.getName());
        result.put("parentId", shopType.getParentId());
        result.put("color", shopType.getColor());
        return result;
    }

    @Override
    public List<ShopType> selectAll() {
        String sql = "select * from t_shop";
        return select(sql, null);
    }

    @Override
    public int updateShopTypeList(List<ShopType> shopTypes) {
        // A null where clause deletes every row, so no earlier shop type remains beside the new
        // list.
        int cntDel = delete(null, null);
        int cntIns = insert(shopTypes);
        // Returns the delete result added to the list size from insert.
        return cntDel + cntIns;
    }

    @Override
    protected Integer getId(ShopType shopType) {
        return shopType.getId();
    }
}
