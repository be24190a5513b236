package com.renronor.model.type;

/**
 * 字段名称
 * 
 */
public enum FieldName implements NameValuePair
{
    /**
     * Values step by 10 and must stay unique, because getFieldName returns the first constant
     * whose value matches.
     */
    DATA_FILE(10, "dataFile"),
    DETAIL_FILE(20, "detailFile"),
    LOGO(30, "logo"),
    DATA_SIZE(40, "dataSize");

    /**
     * 字段的值
     */
    private final int value;

    /**
     * 字段的名称
     */
    private final String name;

    FieldName(int value, String name)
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
     * Gets the field name.
     * 
     * @param value the value
     * @return the field name, or null if none matches
     */
    public static final FieldName getFieldName(int value)
    {
        // values() builds a new array on every call. A value with no match, such as 15, ends the
        // loop and yields null.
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
