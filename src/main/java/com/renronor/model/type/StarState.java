/*
 * Lists the states a star can be in as int codes with Chinese labels, running from INIT at 10 up
 * to END at 80. The codes rise in declaration order but are unevenly spaced, with the two test
 * states at 15 and 25. get scans values() for an exact match, so an unlisted code such as 35
 * returns null.
 */
package com.renronor.model.type;

/**
 * star的状态
 * 
 */
public enum StarState implements NameValuePair
{
    INIT(10, "生成"),
    PRE_TEST(15, "前测"),
    PASS_PRE_TEST(20, "前测通过"),
    POST_TEST(25, "后测"),
    PASS_POST_TEST(30, "后测通过"),
    READY(40, "准备"),
    WORK(50, "工作"),
    FAULT(60, "故障"),
    RETRIEVE(70, "回收"),
    END(80, "终结");

    /**
     * 状态的值
     */
    private final int value;

    /**
     * 状态的名称
     */
    private final String name;

    StarState(int value, String name)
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
        // toString is not overridden here, so a state prints as its constant name, such as
        // PRE_TEST, rather than this label.
        return this.name;
    }

    /**
     * Gets the state.
     * 
     * @param value the value
     * @return the state, or null if none matches
     */
    public static final StarState get(int value)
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
