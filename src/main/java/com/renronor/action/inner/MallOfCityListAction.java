/*
 * Lists the malls of one city for the logged-in operator. It posts operatorKey and cityId, then
 * parses the data into a Vector of Mall as the result.
 */
package com.renronor.action.inner;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.Mall;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MallOfCityListAction extends OperatorAction
{
    private static final String URL = "/listMallOfCity.action";

    /**
     * Sent as a decimal string, for example 12 becomes "12", with no range check.
     */
    private int cityId;

    public MallOfCityListAction(String operatorKey, int cityId)
    {
        super(operatorKey, URL);
        this.cityId = cityId;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // Super adds operatorKey first, so it precedes cityId.
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("cityId", cityId + ""));
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // A non-success status changes nothing, so the server's status and message pass
            // through. Null or unparseable data becomes STATUS_FAILED with the parse error
            // message.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    Vector<Mall> malls = getGson().fromJson(data,
                            new TypeToken<Vector<Mall>>()
                            {
                            }.getType());
                    setResult(malls);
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
