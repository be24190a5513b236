/*
 * Shared insert, update and delete contract for the DAO interfaces, with a KeyType id.
 */
package com.renronor.data.android;

public interface CommonDAO<KeyType, DataType> {

	long insertModel(DataType model) ;

	int updateModel(DataType model);
	
	int deleteModel(KeyType id);
}
