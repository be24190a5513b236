/*
 * Groups picture helpers for the app. Display calls hand resource ids or file paths to the shared
 * ImageLoader under its URI schemes. A view can be captured as a bitmap with getViewBitmapShot,
 * blurred in the background through getBlurBitmapAsync, and read back later from loadBlurBitmap.
 * The singleton holds the last blur until clearCaches drops it, together with the loader's memory
 * cache.
 */
package com.renronor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renronor.android.service.DeferredRunner;
import com.renronor.util.android.LogHelper;

/**
 * Pictures through Universal Image Loader (set up in IDSAppEntry), window shots and their blur.
 */
public class ImageUtil
{
    /**
     * getBlurBitmapAsync calls onFinish from inside the background runnable, not on the main
     * thread.
     */
    public interface BmpConvertListener
    {
        public void onFinish(Bitmap bitmap);
    }

    /** The shot is shrunk by this factor before it is blurred. */
    private static final int BLUR_SCALE = 8;
    /**
     * Neighbours taken on each side, so a full window is 5 by 5 pixels of the shrunk picture.
     */
    private static final int BLUR_RADIUS = 2;

    /**
     * Created on first use; the instance and its kept blur live as long as the class stays loaded.
     */
    private static ImageUtil sInstance;

    /** The last blur made; kept until clearCaches. */
    private volatile Bitmap mBlurBitmap;

    /**
     * synchronized so two threads asking at once still get the same instance.
     */
    public static synchronized ImageUtil GetInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ImageUtil();
        }
        return sInstance;
    }

    public void displayImageFile(Context context, int drawableId, ImageView imageView)
    {
        ImageLoader.getInstance().displayImage("drawable://" + drawableId, imageView);
    }

    public static void displayImageFile(String filePath, ImageView imageView)
    {
        ImageLoader.getInstance().displayImage("file://" + filePath, imageView);
    }

    /** The view as drawn now, or null before it has been laid out. */
    public Bitmap getViewBitmapShot(View view)
    {
        // Width or height is 0 until the view has been laid out, and a bitmap cannot have a zero
        // side.
        if (view.getWidth() == 0 || view.getHeight() == 0)
        {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel: a 1080 by 1920 view needs about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Blurs on a new thread, keeps the result for loadBlurBitmap and hands it to the listener there. */
    public void getBlurBitmapAsync(Context context, final Bitmap src, final BmpConvertListener listener)
    {
        // src must not be recycled until the blur has read it.
        DeferredRunner.runInNewT(new Runnable()
        {
            @Override
            public void run()
            {
                // mBlurBitmap is volatile, so a later loadBlurBitmap on another thread sees this
                // value.
                mBlurBitmap = blur(src);
                // Runs in the runnable's thread; a listener that touches views must post that work
                // to the main thread.
                listener.onFinish(mBlurBitmap);
            }
        });
    }

    public Bitmap loadBlurBitmap()
    {
        // Null before the first blur finishes and after clearCaches.
        return mBlurBitmap;
    }

    public void clearCaches()
    {
        mBlurBitmap = null;
        ImageLoader.getInstance().clearMemoryCache();
    }

    public static void logHeap(String tag)
    {
        Runtime rt = Runtime.getRuntime();
        // Used memory is total minus free, in KB next to the largest heap the VM allows.
        LogHelper.d("[Heap]", String.format("%s: %d KB used of %d KB", tag, (rt.totalMemory() - rt.freeMemory()) / 1024, rt.maxMemory() / 1024));
    }

    /**
     * Shrinking averages neighbouring pixels; a box blur over the small picture smooths the rest,
     * and the picture is stretched back when shown.
     */
    private static Bitmap blur(Bitmap src)
    {
        // Each side is cut by 8 but kept at least 1: an 800 by 480 shot becomes 100 by 60, and a
        // 5-pixel-wide one becomes 1 wide.
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / BLUR_SCALE), Math.max(1, src.getHeight() / BLUR_SCALE), true);
        int w = small.getWidth(), h = small.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the borders, so n is 25 inside but only 9 at a corner,
                // which keeps edge averages from darkening.
                for (int yy = Math.max(0, y - BLUR_RADIUS); yy <= Math.min(h - 1, y + BLUR_RADIUS); yy++)
                {
                    for (int xx = Math.max(0, x - BLUR_RADIUS); xx <= Math.min(w - 1, x + BLUR_RADIUS); xx++)
                    {
                        int c = in[yy * w + xx];
                        // Only red, green and blue are summed; the alpha of the source is dropped.
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // Integer division truncates each average, and alpha is forced opaque.
                out[y * w + x] = 0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
