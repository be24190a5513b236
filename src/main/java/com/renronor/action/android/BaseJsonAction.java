/*
 * Reads the reply body as UTF-8 text and parses it with Gson into an Action to copy its s, m and d
 * fields. The d value is passed through Util.decryptUnzip and handed to the subclass's doJson for
 * typed parsing. Errors reported by BaseAction become a status code and a prefixed message, and
 * are logged with their stack trace.
 */
package com.renronor.action.android;

import com.google.gson.Gson;
import com.renronor.util.Util;
import com.renronor.util.android.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;

/**
 * Json请求的抽象Action
 * 
 */
public abstract class BaseJsonAction extends BaseAction
{
    /**
     * Shared by all instances and handed to subclasses through getGson.
     */
    private static final Gson gson = Util.Gson();

    public static final Gson getGson()
    {
        return gson;
    }

    /**
     * Appends the platform line separator after every line, including the last. An empty body
     * gives an empty string.
     */
    private String getJsonStr(HttpResponse response) throws Exception
    {
        // 读取json字符串
        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        StringBuffer sb = new StringBuffer("");
        String NL = System.getProperty("line.separator");
        for (String line = in.readLine(); line != null; line = in.readLine())
            sb.append(line + NL);
        in.close();
        return sb.toString();
    }

    public BaseJsonAction(String url)
    {
        super(url);
    }

    @Override
    public void doException(Exception exception, final int errCode)
    {
        // The three known failure codes keep their value. Any other code, including
        // STATUS_NET_ERROR, becomes STATUS_NET_ERROR. For example, -101 with message "closed"
        // gives s = -101 and m = the IO prefix plus "closed". A null message appends the text
        // null.
        switch (errCode)
        {
            case STATUS_RESPONSE_FAILED:
                setS(STATUS_RESPONSE_FAILED);
                setM(ERR_MSG_RESPONSE_ERROR + exception.getLocalizedMessage());
                break;
            case STATUS_ENCODE_ERROR:
                setS(STATUS_ENCODE_ERROR);
                setM(ERR_MSG_ENCODE_ERROR + exception.getLocalizedMessage());
                break;
            case STATUS_IO_ERROR:
                setS(STATUS_IO_ERROR);
                setM(ERR_MSG_IO_ERROR + exception.getLocalizedMessage());
                break;
            default:
                setS(STATUS_NET_ERROR);
                setM(ERR_MSG_NET_ERROR + exception.getLocalizedMessage());
                break;
        }
        // Logging failures are swallowed so that error reporting never throws back into the
        // request path.
        try
        {
            Writer wr = new StringWriter();
            exception.printStackTrace(new PrintWriter(wr));
            LogHelper.w("[web_client]", wr.toString());
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void doResponse(HttpResponse response) throws Exception
    {
        Action action = Util.Gson().fromJson(getJsonStr(response), Action.class);

        if (action != null)
        {
            setS(action.getS());
            setM(action.getM());
            setD(action.getD());

            // A failed status with a blank message gets the network-error prefix as its message,
            // and doJson is skipped. Any other status reaches doJson, which checks it itself. For
            // example, {"s":-2,"m":" "} keeps s = -2.
            if (getS() != STATUS_SUCCESS
                    && (getM() == null || getM().trim().length() == 0))
                setM(ERR_MSG_NET_ERROR);
            else
                doJson(Util.decryptUnzip(action.getD()));
        }
        else
        {
            // Gson returns null for an empty body, which ends here.
            setS(STATUS_FAILED);
            setM(ERR_MSG_PARSE_ERROR);
        }
    }

    public abstract void doJson(String data);
}
