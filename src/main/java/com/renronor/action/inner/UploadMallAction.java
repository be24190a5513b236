/*
 * Uploads one Mall, serialized with Gson into the mall form field after operatorKey. The reply
 * data is not parsed. Any non-null data on success sets the fixed string "upload success" as the
 * result, while null data gives STATUS_FAILED.
 */
package com.renronor.action.inner;

import com.renronor.model.Mall;
import com.renronor.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加新商城
 */
public class UploadMallAction extends OperatorAction
{
    private static final String URL = "/uploadMall.action";
    private Mall mall;

    public UploadMallAction(String operatorKey, Mall mall)
    {
        super(operatorKey, URL);
        this.mall = mall;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // Super adds operatorKey before the mall field.
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("mall", Util.Gson().toJson(mall)));
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // A non-success status from the server passes through unchanged with no result set.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    setResult("upload success");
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
