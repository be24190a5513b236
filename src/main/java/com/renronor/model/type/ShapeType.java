/*
 * Names the three kinds of shape that Shop.t holds by int value; unlike IcoType it offers no
 * lookup from a value, so code comparing Shop.t uses getValue, and 0 matches no constant.
 */
package com.renronor.model.type;

/**
 * 图形的类型 (Shop.t)
 * 
 */
public enum ShapeType implements NameValuePair
{
    /**
     * BG is a floor's background, STR a shop, PICON a facility icon. 0 is no type.
     */
    BG(1, "bg"),
    STR(2, "str"),
    PICON(3, "picon");

    /**
     * 类型的值
     */
    private final int value;

    /**
     * 类型的名称
     */
    private final String name;

    ShapeType(int value, String name)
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
