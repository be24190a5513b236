/*
 * Abstract helper converting between a HashMap keyed by a numeric id and a List of values;
 * subclasses supply getKey to extract each value's key. Both directions return null for null input
 * and an empty collection for an empty one.
 */
package com.renronor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对Set集合进行转换处理
 *
 * 请继承后使用.
 */
public abstract class SetConverter<KeyType extends Number, ValueType> {
    /**
     * 将hashmap集合转换为list集合
     */
    public List<ValueType> hashMapToList(HashMap<KeyType, ValueType> hashMap) {
        List<ValueType> list = null;

        if (hashMap != null) {
            list = new ArrayList<ValueType>(hashMap.size());
            // The list order follows HashMap iteration order, not the order in which entries were
            // added.
            for (Map.Entry<KeyType, ValueType> entry : hashMap.entrySet()) {
                list.add(entry.getValue());
            }
        }

        return list;
    }

    /**
     * 将list转换成hashmap
     */
    public HashMap<KeyType, ValueType> listToHashMap(List<ValueType> list) {
        HashMap<KeyType, ValueType> hashMap = null;

        if (list != null) {
            hashMap = new HashMap<KeyType, ValueType>(list.size());
            for (ValueType v : list) {
                // Values with equal keys collide: the later list element replaces the earlier one,
                // so the map can end up smaller than the list.
                KeyType key = this.getKey(v);
                hashMap.put(key, v);
            }
        }

        return hashMap;
    }

    protected abstract KeyType getKey(ValueType value);
}
