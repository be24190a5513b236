/*
 * Defines a fixed set of mark kinds, each pairing a consecutive int code from 1 to 16 with a
 * lowercase name that both getName and toString return. The static get method maps a stored code
 * back to its constant by scanning values() in declaration order, and any code outside 1 to 16
 * gives null.
 */
package com.renronor.model.type;

/**
 * mall的标记
 * 
 */
public enum MarkType implements NameValuePair
{
    FOOD(1, "food"),
    SNACK(2, "snack"),
    COFFEE(3, "coffee"),
    MOVIES(4, "movies"),
    CLOTHING(5, "clothing"),
    SHOES(6, "shoes"),
    BAGS(7, "bags"),
    PARKING(8, "parking"),
    KTV(9, "ktv"),
    CHAT(10, "chat"),
    KIDS_BABY(11, "kids_baby"),
    BEAUTY(12, "beauty"),
    JEWELRY(13, "jewelry"),
    DIGITAL(14, "digital"),
    MART(15, "mart"),
    BOOKS(16, "books");

    /**
     * return the name
     * 
     * @return java.lang.String
     * @see java.lang.Enum#toString()
     */
    @Override
    public final String toString()
    {
        // Returns the lowercase label, not the constant name, so KIDS_BABY prints as kids_baby,
        // while Enum.valueOf still expects the constant name.
        return this.name;
    }

    /**
     * 标记的值
     */
    private final int value;

    /**
     * 标记的名称
     */
    private final String name;

    MarkType(int value, String name)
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
     * Gets the mark.
     * 
     * @param value the value
     * @return the mark, or null if none matches
     */
    public static final MarkType get(int value)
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
