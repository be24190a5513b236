package com.renronor.model;

/**
 * <pre>
 * 
 * 接口功能：
 * 支持日志存储的实体需要实现该接口
 * 方法：
 * -String getLogName() 返回一个与该类别唯一对应的字符串，例如表名
 * -long getLoggerId() 返回一个与该实例唯一对应的编号，例如对应表的记录ID
 * 
 * 
 */
public interface Loggable {
	
	public String getLogName();
	
	/**
	 * Must be unique per instance within the kind that getLogName names.
	 */
	public long getLoggerId();

}
