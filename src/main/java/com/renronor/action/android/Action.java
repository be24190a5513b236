/*
 * Holds the outcome of one HTTP request. The status, message and raw data string are filled from
 * the server's JSON reply by BaseJsonAction, which matches the field names s, m and d, and
 * subclasses set a parsed result. The statuses from -100 down are set on the client when sending
 * or reading a reply fails, and the ERR_MSG prefixes are joined with the exception's message to
 * build m.
 */
package com.renronor.action.android;

import java.io.Serializable;

public class Action
{
    /**
     * 操作成功
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * 操作失败
     */
    public static final int STATUS_FAILED = -1;
    /**
     * 需要登录
     */
    public static final int STATUS_REQUIRE_LOGIN = -2;
    /**
     * 网络错误，请求失败
     */
    public static final int STATUS_NET_ERROR = -100;
    /**
     * 编码错误
     */
    public static final int STATUS_ENCODE_ERROR = -102;

    /**
     * 输入输出异常
     */
    public static final int STATUS_IO_ERROR = -101;

    /**
     * 服务响应失败
     */
    public static final int STATUS_RESPONSE_FAILED = -103;
    /**
     * 返回状态
     */
    private int s;
    /**
     * 提示信息
     */
    private String m;
    /**
     * 结果数据(原始字符串)
     */
    private String d;
    /**
     * 结果数据
     */
    private Serializable result;

    /**
     * Typed as Serializable because BaseAction puts it into an Android Bundle with putSerializable
     * for asynchronous delivery.
     */
    public Serializable getResult()
    {
        return result;
    }

    public void setResult(Serializable result)
    {
        this.result = result;
    }

    public int getS()
    {
        return s;
    }

    public void setS(int s)
    {
        this.s = s;
    }

    public String getM()
    {
        return m;
    }

    public void setM(String m)
    {
        this.m = m;
    }

    public String getD()
    {
        return d;
    }

    public void setD(String d)
    {
        this.d = d;
    }

    /**
     * BaseJsonAction.doException puts these prefixes before the exception's localized message. The
     * parse error text is used on its own.
     */
    protected static final String ERR_MSG_NET_ERROR = "网络连接错误: ";
    protected static final String ERR_MSG_IO_ERROR = "输入输出(IO)异常: ";
    protected static final String ERR_MSG_ENCODE_ERROR = "编码异常: ";
    protected static final String ERR_MSG_RESPONSE_ERROR = "服务响应异常: ";
    protected static final String ERR_MSG_PARSE_ERROR = "解析结果错误!";
}
