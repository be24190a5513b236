/*
 * Uploads a collection of Path objects for one mall and on success parses the reply data into a
 * HashMap from Integer keys to Path as the result. The form fields are sent in the order
 * operatorKey, json, then mallId; here json comes before the id, unlike the floor-based sync
 * actions.
 */
package com.renronor.action.inner;

import com.google.gson.reflect.TypeToken;
import com.renronor.model.Path;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步路径操作
 * 
 */
public class PathSyncAction extends OperatorAction
{
    private static final String URL = "/pathSync.action";

    private Collection<Path> paths;
    private int mallId;

    public PathSyncAction(String operatorKey, int mallId, Collection<Path> paths)
    {
        super(operatorKey, URL);
        this.mallId = mallId;
        this.paths = paths;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // Adds operatorKey first. The Gson text of the collection follows, and a null collection
        // becomes the text null.
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("json", getGson().toJson(
                paths)));
        nameValuePairs.add(new BasicNameValuePair("mallId", mallId + ""));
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
                    HashMap<Integer, Path> paths = getGson().fromJson(data,
                            new TypeToken<HashMap<Integer, Path>>()
                            {
                            }.getType());

                    setResult(paths);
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
