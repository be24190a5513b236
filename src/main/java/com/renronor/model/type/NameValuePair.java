package com.renronor.model.type;

/**
 * 名称值对协议
 * 
 */
public interface NameValuePair
{
    /**
     * 取得值
     * 
     * @return int
     */
    public int getValue();

    /**
     * 取得名字
     * 
     * @return java.lang.String
     */
    public String getName();
}
