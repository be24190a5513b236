package com.renronor.model.type;

/**
 * page的名称
 * 
 */
public enum PageName implements NameValuePair
{
    /**
     * Names may contain spaces, and DOWNLOAD_DATA uses an underscore. toString is not overridden,
     * so it gives the constant name, e.g. "OUT_DOOR", rather than getName().
     */
    FLASH(10, "flash"),
    WELCOME(20, "welcome"),
    OUT_DOOR(30, "out door"),
    SELECT_CITY(40, "select city"),
    SEARCH_CITY(50, "search city"),
    SEARCH_WEB(60, "search web"),
    MARK(70, "mark"),
    MORE(80, "more"),
    IN_DOOR(90, "in door"),
    SEARCH_MALL(100, "search mall"),
    MALL_DETAIL(110, "mall detail"),
    SHOP_DETAIL(120, "shop detail"),
    HELP(130, "help"),
    DOWNLOAD_DATA(140, "download_data");

    /**
     * 页面的值
     */
    private final int value;

    /**
     * 页面的名称
     */
    private final String name;

    PageName(int value, String name)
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
     * Gets the page name.
     * 
     * @param value the value
     * @return the page name, or null if none matches
     */
    public static final PageName getPageName(int value)
    {
        // Values step by 10, and any other number, such as 15, gives null.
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
