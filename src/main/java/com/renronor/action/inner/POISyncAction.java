/*
 * Uploads a collection of POI objects for one floor and on success parses the reply data into a
 * HashMap from Integer keys to POI as the result. The form fields are sent in the order
 * operatorKey, floorId, then json, which holds the collection serialized by Gson.
 */
package com.renronor.action.inner;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.POI;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步导航点操作
 * 
 */
public class POISyncAction extends OperatorAction
{
    private static final String URL = "/poiSync.action";

    private Collection<POI> pois;
    private int floorId;

    public POISyncAction(String operatorKey, int floorId, Collection<POI> pois)
    {
        super(operatorKey, URL);
        this.floorId = floorId;
        this.pois = pois;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("floorId", floorId + ""));
        // The collection is serialized as it is when execute runs. A null collection is written by
        // Gson as the text null.
        nameValuePairs.add(new BasicNameValuePair("json", getGson().toJson(pois)));
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // The data is read as a JSON object whose keys Gson converts to Integer. A non-numeric
            // key or malformed data ends in STATUS_FAILED with the parse error message, and a
            // non-success status passes through.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    HashMap<Integer, POI> pois = getGson().fromJson(
                            data, new TypeToken<HashMap<Integer, POI>>()
                            {
                            }.getType());

                    setResult(pois);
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
