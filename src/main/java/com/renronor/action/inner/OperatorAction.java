/*
 * Base for requests made for a logged-in operator. It prefixes each subclass path with ROOT_URL
 * and adds operatorKey as the first form field.
 */
package com.renronor.action.inner;

import com.renronor.action.android.BaseJsonAction;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录用户请求的抽象类
 * 
 * <pre>
 * 此类中，统一设置登录用户唯一标识operatorKey为请求参数
 * </pre>
 */
public abstract class OperatorAction extends BaseJsonAction
{
    /**
     * Read only in the constructor, so a new value affects only actions built afterwards.
     */
    public static String ROOT_URL = "http://api.example:6603/ids";

    private String operatorKey;

    public OperatorAction(String operatorKey, String url)
    {
        super(ROOT_URL + url);
        this.operatorKey = operatorKey;
    }

    /**
     * Subclasses call super.doPost before adding their own fields, which keeps operatorKey first.
     */
    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // 添加参数
        nameValuePairs
                .add(new BasicNameValuePair("operatorKey", operatorKey));
    }
}
