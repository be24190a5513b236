/*
 * Uploads a collection of POS objects for one floor and on success parses the reply data into a
 * HashMap from Long keys to POS as the result. The form fields are sent in the order operatorKey,
 * floorId, then json, which holds the collection serialized by Gson.
 */
package com.renronor.action.inner;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.POS;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步商店操作
 * 
 */
public class POSSyncAction extends OperatorAction
{
    private static final String URL = "/posSync.action";

    private Collection<POS> poss;
    private int floorId;

    public POSSyncAction(String operatorKey, int floorId, Collection<POS> poss)
    {
        super(operatorKey, URL);
        this.floorId = floorId;
        this.poss = poss;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("floorId", floorId + ""));
        // The collection is serialized as it is when execute runs. A null collection is written by
        // Gson as the text null.
        nameValuePairs.add(new BasicNameValuePair("json", getGson().toJson(poss)));
    }

    @Override
    public void doJson(String data)
    {
        int status = getS();

        try
        {
            // The data is read as a JSON object whose keys Gson converts to Long, unlike the
            // Integer keys of the other sync actions. A non-numeric key or malformed data ends in
            // STATUS_FAILED, and a non-success status passes through.
            if (status == STATUS_SUCCESS)
            {
                if (data != null)
                {
                    HashMap<Long, POS> poss = getGson().fromJson(
                            data, new TypeToken<HashMap<Long, POS>>()
                            {
                            }.getType());

                    setResult(poss);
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
