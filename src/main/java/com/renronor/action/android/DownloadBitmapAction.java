/*
 * Fetches a picture over HTTP on a background thread and passes the decoded Bitmap to a Holder.
 * With no url the fallback resource is decoded and delivered at once on the caller's thread.
 * Otherwise every call starts one new thread, which always calls holder.set exactly once, with the
 * bitmap or with null.
 */
package com.renronor.action.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renronor.util.Holder;
import com.renronor.util.android.LogHelper;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads a picture on its own thread and hands it to a Holder.
 */
public class DownloadBitmapAction
{
    /**
     * holder.set receives the bitmap at url, on the download thread, or null when the download or
     * the decoding fails. With no url it receives the fallback drawable at once (null for 0).
     */
    public static void download(final Resources res, final String url, final Holder<Bitmap> holder, final int fallback)
    {
        // The null-url branch runs entirely on the caller's thread, so holder.set may run before
        // download returns.
        if (url == null)
        {
            holder.set(fallback == 0 ? null : BitmapFactory.decodeResource(res, fallback));
            return;
        }
        // A plain new Thread for each call, with no pool or limit, so many calls at once mean as
        // many connections.
        new Thread()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                try
                {
                    HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
                    // Any status other than 200 leaves bitmap null, and the holder is still told.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    {
                        InputStream in = response.getEntity().getContent();
                        // decodeStream returns null for data it cannot decode, which reaches the
                        // holder like a failed download.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                }
                catch (Exception e)
                {
                    // A failure is only logged; it is not rethrown, so the holder still gets its
                    // call below.
                    LogHelper.w("[DownloadBitmap]", url + ": " + e);
                }
                // Reached after success, a bad status or an exception alike, so the holder always
                // gets exactly one value from this thread.
                holder.set(bitmap);
            }
        }.start();
    }
}
