/*
 * Requests the city list for the logged-in operator and parses the data into a Vector of City as
 * the result.
 */
package com.renronor.action.inner;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.City;

import java.util.Vector;

public class CityListAction extends OperatorAction
{
    private static final String URL = "/listCity.action";

    public CityListAction(String operatorKey)
    {
        super(operatorKey, URL);
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // A non-success status leaves the result unset and keeps the server's message. Null
            // data or a Gson failure becomes STATUS_FAILED with the parse error message.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    Vector<City> cities = getGson().fromJson(data,
                            new TypeToken<Vector<City>>()
                            {
                            }.getType());
                    setResult(cities);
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
