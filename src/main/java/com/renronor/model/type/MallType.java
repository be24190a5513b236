package com.renronor.model.type;

/**
 * mall的类型
 * 
 */
public enum MallType implements NameValuePair
{
    /**
     * Each value is a distinct power of two, so values can be ORed into a mask. get only matches
     * single values, so get(3) for MALL|AIRPORT returns null.
     */
    MALL(1, "mall"),
    AIRPORT(2, "airport"),
    STATION(4, "station"),
    HOSPITAL(8, "hospital"),
    MUSEUM(16, "museum"),
    FURNITURE(32, "furniture"),
    UNIVERSITY(64, "university"),
    LIBRARY(128, "library");

    /**
     * return the name
     * 
     * @return java.lang.String
     * @see java.lang.Enum#toString()
     */
    @Override
    public final String toString()
    {
        // Printing gives the lowercase name, but valueOf still needs the constant name, e.g.
        // "MALL" rather than "mall".
        return this.name;
    }

    /**
     * 类型的值
     */
    private final int value;

    /**
     * 类型的名称
     */
    private final String name;

    MallType(int value, String name)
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
     * Gets the mall type.
     * 
     * @param value the value
     * @return the mall type, or null if none matches
     */
    public static final MallType get(int value)
    {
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
