/*
 * Logs in by posting a username and password as form fields to a fixed endpoint, and on success
 * parses the data into an Operator stored as the result. It extends BaseJsonAction directly, so no
 * operatorKey is sent.
 */
package com.renronor.action.inner;

import com.renronor.action.android.BaseJsonAction;
import com.renronor.model.Operator;
import com.renronor.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登陆操作
 * 
 */
public class LoginAction extends BaseJsonAction
{
    /**
     * Used as the complete URL, unlike OperatorAction subclasses, which append a path to
     * OperatorAction.ROOT_URL.
     */
    public static final String ROOT_URL = "http://api.example:6603/ids/login.action";

    private String username;
    private String password;

    public LoginAction(String username, String password)
    {
        super(ROOT_URL);
        this.username = username;
        this.password = password;
    }

    /**
     * No super call is needed because the inherited doPost adds nothing.
     */
    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("username", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // A non-success status passes through unchanged. Null data or a Gson failure becomes
            // STATUS_FAILED, so the handler then gets no Operator.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    Operator operator = Util.Gson().fromJson(data,
                            Operator.class);
                    setResult(operator);
                }
                else
                {
                    setS(STATUS_FAILED);
                    setM(ERR_MSG_PARSE_ERROR);
                }
            }
        }
        catch (Exception e)
        {
            setS(STATUS_FAILED);
            setM(ERR_MSG_PARSE_ERROR);
        }
    }
}
