/*
 * Lists the database tables with a code in steps of ten, from 10 to 80, and the exact table name
 * that getName returns, e.g. L_USEROP gives "l_userop" for UserOp rows.
 */
package com.renronor.model.type;

/**
 * 数据库表名称
 * 
 */
public enum TableName implements NameValuePair
{
    D_CITY(10, "d_city"),
    D_MALL(20, "d_mall"),
    T_SHOP(30, "t_shop"),
    T_ICON(40, "t_icon"),
    L_TRACK(50, "l_track"),
    L_USEROP(60, "l_userop"),
    D_MARK(70, "d_mark"),
    D_STAR(80, "d_star");

    /**
     * 表的值
     */
    private final int value;

    /**
     * 表的名称
     */
    private final String name;

    TableName(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    @Override
    public final int getValue()
    {
        return this.value;
    }

    @Override
    public final String getName()
    {
        return this.name;
    }
}
