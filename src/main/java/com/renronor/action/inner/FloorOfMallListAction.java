/*
 * Posts the operator key and mallId to the floor-list endpoint. On success, the data is parsed as
 * a single City object and stored as the result.
 */
package com.renronor.action.inner;

import com.renronor.model.City;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取指定商城楼层列表
 */
public class FloorOfMallListAction extends OperatorAction
{
    private static final String URL = "/listFloorOfMall.action";
    private int mallId;

    public FloorOfMallListAction(String operatorKey, int mallId)
    {
        super(operatorKey, URL);
        this.mallId = mallId;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // Called first so that operatorKey comes before mallId in the form body.
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("mallId", mallId + ""));
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // Only a successful status is parsed. Null data, or JSON that Gson cannot map to City,
            // ends as STATUS_FAILED with the parse error message.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    City city = getGson().fromJson(data, City.class);
                    setResult(city);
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
