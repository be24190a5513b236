/*
 * Sends one form-encoded POST with Apache HttpClient and reports the outcome to an ActionHandler.
 * Delivery happens either on the calling thread or, in asynchronous mode, from a worker thread
 * through an Android Handler. execute builds the request from the parameters doPost adds, and
 * handleExecute sends it. A reply goes through doResponse and a failure through doException; both
 * fill the inherited status fields before deliverResponse passes them on. The client, request and
 * handlers live in fields, so a new execute call replaces them.
 */
package com.renronor.action.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http请求的抽象Action
 * 
 */
public abstract class BaseAction extends Action
{
    private ActionHandler mActionHandler;
    /**
     * Created only in asynchronous mode. deliverResponse relies on it being set whenever mIsAsync
     * is true.
     */
    private AsyncActionHandler mAsyncActionHandler;
    private boolean mIsAsync;
    protected HttpClient mHttpClient;
    protected HttpPost mHttpPost;
    protected String mUrl;

    public BaseAction(String url)
    {
        super();
        mUrl = url;
    }

    /**
     * Callbacks come in the order doActionStart, then optionally doActionRawData, doActionResponse
     * and doActionEnd. doActionStart runs on the caller's thread before the request is built, even
     * in asynchronous mode.
     */
    public void execute(boolean isAsync, ActionHandler actionHandler)
    {
        mIsAsync = isAsync;
        mActionHandler = actionHandler;

        if (mActionHandler != null)
            mActionHandler.doActionStart();

        mHttpClient = new DefaultHttpClient();

        // Post请求
        mHttpPost = new HttpPost(mUrl);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Subclasses append their form fields here before setEntity encodes them. The entity is
        // built from this list once, so fields added later are not sent.
        doPost(nameValuePairs);
        setEntity(nameValuePairs);

        if (isAsync)
        {
            // 异步执行
            mAsyncActionHandler = new AsyncActionHandler();
            mAsyncActionHandler.actionHandler = mActionHandler;
            new Thread()
            {
                @Override
                public void run()
                {
                    handleExecute();
                }
            }.start();
        }
        else
            handleExecute();
    }

    /**
     * Sends the request and routes a parsed reply to handleResponse and a transport failure to
     * handleException. Both end in deliverResponse.
     */
    private void handleExecute()
    {
        try
        {
            mHttpClient.execute(mHttpPost, new ResponseHandler<Integer>()
            {
                @Override
                public Integer handleResponse(HttpResponse response) throws ClientProtocolException, IOException
                {
                    try
                    {
                        // Any exception while reading or parsing the body, including an
                        // IOException, is caught here. It is reported as STATUS_RESPONSE_FAILED
                        // instead of reaching the outer catch blocks.
                        BaseAction.this.handleResponse(response);
                    }
                    catch (Exception e)
                    {
                        handleException(e, STATUS_RESPONSE_FAILED);
                    }
                    return 0;
                }
            });
        }
        catch (ClientProtocolException client_e)
        {
            // ClientProtocolException extends IOException, so this catch has to come first for
            // protocol errors to map to STATUS_NET_ERROR.
            handleException(client_e, STATUS_NET_ERROR);
        }
        catch (IOException io_err)
        {
            handleException(io_err, STATUS_IO_ERROR);
        }

    }

    /**
     * Leaves the request without a body when no parameters were added. An encoding failure is
     * reported at once through handleExceptionLocally.
     */
    public void setEntity(List<NameValuePair> nameValuePairs)
    {
        try
        {
            if (nameValuePairs.size() > 0)
            {
                mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            handleExceptionLocally(e, STATUS_ENCODE_ERROR);
        }
    }

    /**
     * Does nothing here. Subclasses add parameters to the list, which arrives empty.
     */
    public void doPost(List<NameValuePair> nameValuePairs)
    {
    }

    protected abstract void doResponse(HttpResponse response) throws Exception;

    protected abstract void doException(Exception exception, int errCode);

    /**
     * doResponse sets the status fields first, so deliverResponse reads the final values.
     */
    private void handleResponse(HttpResponse response) throws Exception
    {
        doResponse(response);
        deliverResponse();
    }

    private void handleException(Exception exception, int errCode)
    {
        doException(exception, errCode);
        deliverResponse();
    }

    /**
     * In asynchronous mode, copies the current status, message, data and result into a Bundle and
     * posts an OP_RESPONSE message, then an OP_END message. The Handler processes them in that
     * order on its Looper thread. In synchronous mode, calls the handler directly and passes raw
     * data only when the status is STATUS_SUCCESS (0).
     */
    private void deliverResponse()
    {
        if (mIsAsync)
        {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt(AsyncActionHandler.ACTION_OP, AsyncActionHandler.OP_RESPONSE);
            data.putInt(AsyncActionHandler.ACTION_STATUS, getS());
            data.putString(AsyncActionHandler.ACTION_MESSAGE, getM());
            data.putString(AsyncActionHandler.ACTION_DATA, getD());
            data.putSerializable(AsyncActionHandler.ACTION_RESULT, getResult());
            msg.setData(data);
            mAsyncActionHandler.sendMessage(msg);
            // getData on a new Message supplies an empty Bundle, so the op can be put straight
            // into it.
            Message end = new Message();
            end.getData().putInt(AsyncActionHandler.ACTION_OP, AsyncActionHandler.OP_END);
            mAsyncActionHandler.sendMessage(end);
        }
        else if (mActionHandler != null)
        {
            if (getS() == STATUS_SUCCESS)
            {
                mActionHandler.doActionRawData(getD(), getM());
            }
            mActionHandler.doActionResponse(getS(), getM(), getResult());
            mActionHandler.doActionEnd();
        }
    }
    
    /**
     * Reports a failure directly on the current thread in either mode and skips doActionRawData.
     * setEntity uses it while the request is still being built.
     */
    protected void handleExceptionLocally(Exception exception, int errCode)
    {
        doException(exception, errCode);
        if (mActionHandler != null)
        {
            mActionHandler.doActionResponse(getS(), getM(), getResult());
            mActionHandler.doActionEnd();
        }
    }

    /**
     * Receives the Bundles posted by deliverResponse and turns each op code into one ActionHandler
     * callback.
     */
    class AsyncActionHandler extends Handler
    {

        public static final String ACTION_STATUS = "com.renronor.action.status";
        public static final String ACTION_DATA = "com.renronor.action.data";
        public static final String ACTION_MESSAGE = "com.renronor.action.message";
        public static final String ACTION_OP = "com.renronor.action.op";
        public static final String ACTION_RESULT = "com.renronor.action.result";

        private static final int OP_START = 1;
        private static final int OP_RESPONSE = 2;
        private static final int OP_END = 3;

        private ActionHandler actionHandler;

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null)
            {
                // A message without ACTION_OP reads as 0, falls to the default branch and is
                // ignored.
                int op = bundle.getInt(ACTION_OP);
                switch (op)
                {
                    case OP_START:
                        actionHandler.doActionStart();
                        break;
                    case OP_RESPONSE:
                        // The success check reads this action's current status field, not the
                        // Bundle's ACTION_STATUS value.
                        if (BaseAction.this.getS() == STATUS_SUCCESS)
                        {
                            actionHandler.doActionRawData(bundle.getString(ACTION_DATA), bundle.getString(ACTION_MESSAGE));
                        }
                        actionHandler.doActionResponse(bundle.getInt(ACTION_STATUS), bundle.getString(ACTION_MESSAGE),
                                (Serializable) bundle.get(ACTION_RESULT));
                        break;
                    case OP_END:
                        actionHandler.doActionEnd();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
