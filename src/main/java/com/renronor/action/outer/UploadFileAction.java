/*
 * Uploads one file for an end user as a multipart POST. doPost collects endUserSn plus the file's
 * name, length and extension. The overridden setEntity turns every pair into a text part and
 * appends the file under "file". On success the raw reply text becomes the result without any
 * parsing.
 */
package com.renronor.action.outer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class UploadFileAction extends EndUserAction {
	private static final String URL = "/uploadFile.upld";

	private File file;
	
	public UploadFileAction(String endUserSn, File file) {
		super(endUserSn, URL);
		this.file = file;
	}
	
	@Override
	public void doPost(final List<NameValuePair> nameValuePairs) {
		super.doPost(nameValuePairs);
		nameValuePairs.add(new BasicNameValuePair("filename", file.getName()));
		nameValuePairs.add(new BasicNameValuePair("size", file.length() + ""));
		// With no dot, lastIndexOf returns -1 and substring(0) yields the whole name. For
		// "photo.tar.gz" the type is "gz".
		int dot = file.getName().lastIndexOf(".");
		String type = file.getName().substring(dot + 1);
		nameValuePairs.add(new BasicNameValuePair("type", type));
	}
	
	@Override  
    public void setEntity(final List<NameValuePair> nameValuePairs) {  
        // With an empty list no entity is set at all, so the file is not attached either.
        if (nameValuePairs.size() > 0) {  
            try {
				MultipartEntity multipartEntity = new MultipartEntity();
				for(final NameValuePair nameValuePair : nameValuePairs) {
					multipartEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue()));
				}
				multipartEntity.addPart("file", new FileBody(file));
				mHttpPost.setEntity(multipartEntity);
			} catch (UnsupportedEncodingException e) {
				handleExceptionLocally(e, STATUS_ENCODE_ERROR);
			}  
        }  
    }

	@Override
	public void doJson(String data) {
		if (STATUS_SUCCESS == getS()) {
			setResult(data);
		}
	}
}
