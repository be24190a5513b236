/*
 * Generic access to one SQLCipher table: subclasses supply the table name and the mapping between
 * a model and a row (getModel, getContentValue, getId), and the shared insert, update, delete and
 * query helpers run against that table. Call setDb before any operation, because every helper uses
 * the db field directly. The CommonDAO methods at the end wrap these helpers and key rows on the
 * id column.
 */
package com.renronor.data.android.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.renronor.data.android.CommonDAO;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class AbstractDAO<KeyType, DataType> implements CommonDAO<KeyType, DataType> {
    protected SQLiteDatabase db;

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    protected abstract String getTableName();

    protected abstract DataType getModel(Cursor cursor);

    protected abstract ContentValues getContentValue(DataType model);

    protected abstract KeyType getId(DataType model);
    //base operation
    public long insert(DataType model){
        return db.insert(getTableName(), null, getContentValue(model));
    }
    /**
     * Each model is inserted on its own. The count returned is the list size, whatever each insert
     * returned.
     */
    public int insert(List<DataType> dataList){
        for (DataType model : dataList){
            db.insert(getTableName(), null, getContentValue(model));
        }
        return dataList.size();
    }
    public int delete(String whereClause, String[] whereArgs){
        return db.delete(getTableName(), whereClause, whereArgs);
    }
    public int update(DataType model, String whereClause, String[] whereArgs){
        return db.update(getTableName(), getContentValue(model), whereClause, whereArgs);
    }
    /**
     * Runs a raw query and maps only the first row. An empty result gives null.
     */
    public DataType selectOne(String sql, String[] args){
        Cursor c = db.rawQuery(sql, args);
        DataType result = null;
        if (c.moveToNext()) {
            result = getModel(c);
        }
        c.close();
        return result;
    }
    public List<DataType> select(String sql, String[] args) {
        List<DataType> result = new LinkedList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            result.add(getModel(c));
        }
        c.close();
        return result;
    }

    @Override
    public long insertModel(DataType data) {
        // A null model, or an insert that returned -1, gives 0. Anything else gives 1.
        return (data != null) && (insert(data) != -1) ? 1 : 0;
    }
    @Override
    public int updateModel(DataType data){
        // Matches on the id column, with the key turned into text, e.g. 42 becomes "42". A
        // subclass whose key is in another column overrides this.
        return (data != null) ? update(data, "id=?", new String[]{getId(data) + ""}) : 0;
    }
    @Override
    public int deleteModel(KeyType id){
        return delete("id=?", new String[]{"" + id});
    }
}
