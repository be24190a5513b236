package com.renronor.model.type;

/**
 * 数据库表操作名称
 * 
 */
public enum OperateDBType implements NameValuePair
{
    /**
     * Names are Chinese display text, not SQL keywords. Lookup goes by the numeric value only,
     * which steps by 10.
     */
    INSERT(10, "插入"),
    DELETE(20, "删除"),
    UPDATE(30, "修改"),
    SELECT(40, "查询");

    /**
     * 操作值
     */
    private final int value;

    /**
     * 操作名称
     */
    private final String name;

    OperateDBType(int value, String name)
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

    /**
     * Gets the operation type.
     * 
     * @param value the value
     * @return the operation type, or null if none matches
     */
    public static final OperateDBType get(int value)
    {
        // A value with no match, such as 0 or 25, returns null.
        for (int i = 0; i < values().length; i++)
        {
            if (values()[i].value == value)
            {
                return values()[i];
            }
        }

        return null;
    }
}
