/*
 * Decodes an image resource and scales bitmaps to fit requested bounds while keeping their aspect
 * ratio. The resource overload decodes the raw stream as ARGB_8888, closes the stream and passes
 * the result to the bitmap overload. That overload picks one scale factor, and when it makes a new
 * bitmap it recycles the input and returns the copy.
 */
package sevendays.diet.losebellyfat.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils extends Application
{
    public static final Bitmap createScaledBitmap(Context c, int res, int reqw, int reqh)
    {
        // 设置参数
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = c.getResources().openRawResource(res);
        Bitmap bitmapRes = BitmapFactory.decodeStream(is, null, opt);
        // A failure to close the stream is ignored; if decoding gave null, the bitmap overload
        // returns null unchanged.
        try
        {
            is.close();
        }
        catch (IOException e)
        {
        }

        return createScaledBitmap(bitmapRes, reqw, reqh);
    }

    public static final Bitmap createScaledBitmap(Bitmap bitmap, int reqw, int reqh)
    {
        // A non-positive width or height leaves that side unconstrained; with both unconstrained,
        // or a null or recycled bitmap, the input comes back as is.
        if ((reqh > 0 || reqw > 0) && bitmap != null && !bitmap.isRecycled())
        {
            float scaled = 1f;

            // With both bounds, a bitmap over either side shrinks and one under both grows, each
            // by the smaller ratio: 400x200 into 200x200 gives min(0.5, 1.0) = 0.5, so 200x100,
            // and 100x50 gives min(2, 4) = 2, so 200x100.
            if (reqw > 0 && reqh > 0)
            {
                if (bitmap.getHeight() > reqh || bitmap.getWidth() > reqw)
                {
                    float scalew = (float) reqw / bitmap.getWidth();

                    float scaleh = (float) reqh / bitmap.getHeight();

                    scaled = Math.min(scalew, scaleh);
                }

                if (bitmap.getHeight() < reqh && bitmap.getWidth() < reqw)
                {
                    float scalew = (float) reqw / bitmap.getWidth();

                    float scaleh = (float) reqh / bitmap.getHeight();

                    scaled = Math.min(scalew, scaleh);
                }
            }
            else if (reqw > 0)
            {
                if (bitmap.getWidth() > reqw)
                {
                    scaled = (float) reqw / bitmap.getWidth();
                }
            }
            else if (reqh > 0)
            {
                if (bitmap.getHeight() > reqh)
                {
                    scaled = (float) reqh / bitmap.getHeight();
                }
            }

            if (scaled != 1)
            {
                // Scaled sizes are truncated toward zero, and filtering is off.
                final Bitmap ret = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaled), (int) (bitmap.getHeight() * scaled), false);

                // Bitmap.createScaledBitmap can return its source, so the input is recycled only
                // when a distinct copy came back; callers must then drop their reference to the
                // input.
                if (ret != bitmap)
                {
                    bitmap.recycle();

                    bitmap = ret;
                }
            }
        }

        return bitmap;
    }
}
