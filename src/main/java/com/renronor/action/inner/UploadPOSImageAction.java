/*
 * Sends an image, already encoded as a Base64 string, to the POS image upload endpoint together
 * with operatorKey. doJson changes nothing, so the handler gets the server's status and message
 * and no result.
 */
package com.renronor.action.inner;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传POS图片
 * 
 */
public class UploadPOSImageAction extends OperatorAction
{
    private static final String URL = "/uploadPOSImage.action";

    private String imageBase64String;

    public UploadPOSImageAction(String operatorKey, String imageBase64String)
    {
        super(operatorKey, URL);
        this.imageBase64String = imageBase64String;
    }

    @Override
    public void doPost(List<NameValuePair> nameValuePairs)
    {
        // Adds operatorKey first. imageBase64String follows as given, without any check.
        super.doPost(nameValuePairs);

        // 添加参数
        nameValuePairs.add(new BasicNameValuePair("imageBase64String", imageBase64String));
    }

    @Override
    public void doJson(String data)
    {
    }
}
