package com.renronor.model;

import com.renronor.model.type.FieldName;
import com.renronor.model.type.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 
 * 功能：
 * 	数据文件修改记录
 * 属性：
 * 	-Loggable loggable 日志记录项目
 * 	-TableName tableName 表名
 * 	-FieldName fieldName 字段名称
 * 	-long mainId 该数据项在主数据文件中的索引号
 * 
 * 
 */
public class DataFileLog implements Serializable {

	private static final long serialVersionUID = -7927245804880219729L;
	
	private int id;
	private Loggable loggable;
	private TableName tableName;
	private FieldName fieldName;
	private long mainId;
	private String dataFile;
	private Date optime;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the loggable
	 */
	public Loggable getLoggable() {
		return loggable;
	}
	/**
	 * @param loggable the loggable to set
	 */
	public void setLoggable(Loggable loggable) {
		this.loggable = loggable;
	}
	/**
	 * @return the tableName
	 */
	public TableName getTableName() {
		return tableName;
	}
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(TableName tableName) {
		this.tableName = tableName;
	}
	/**
	 * @return the fieldName
	 */
	public FieldName getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(FieldName fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return the mainId
	 */
	public long getMainId() {
		return mainId;
	}
	/**
	 * @param mainId the mainId to set
	 */
	public void setMainId(long mainId) {
		this.mainId = mainId;
	}
	
	public String getDataFile() {
		return dataFile;
	}
	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}
	/**
	 * @return the optime
	 */
	public Date getOptime() {
		return optime;
	}
	/**
	 * @param optime the optime to set
	 */
	public void setOptime(Date optime) {
		this.optime = optime;
	}
	
	/**
	 * Returns null, rather than throwing, when loggable, tableName, fieldName or optime is null,
	 * so callers must check the result. dataFile may be null and mainId is taken as is. id is
	 * never set here and keeps its default of 0.
	 */
	public static final DataFileLog buildLog(final Loggable loggable, final TableName tableName, 
			final FieldName fieldName, final long mainId, final String dataFile, final Date optime) {
		final DataFileLog log;
		if(loggable == null || tableName == null || fieldName == null
				|| optime == null) {
			log = null;
		}else {
			log = new DataFileLog();
			log.setLoggable(loggable);
			log.setTableName(tableName);
			log.setFieldName(fieldName);
			log.setMainId(mainId);
			log.setDataFile(dataFile);
			log.setOptime(optime);
		}
		return log;
	}
}
