/*
 * Turns Drawables into ARGB_8888 Bitmaps and post-processes Bitmaps. Each drawable method creates
 * a bitmap, wraps it in a Canvas, sizes the drawable with setBounds and draws it. Some methods
 * then recolour the result to one colour through PorterDuff SRC_IN, or pass it through a Matrix to
 * rescale it. cropCenter instead cuts a centred square from an existing bitmap. A null drawable
 * yields null from every drawable method.
 */
package com.htc.lockscreenlite.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;

import com.htc.lockscreenlite.debug.MyLog;

public class ImageUtil {

    private static final String LOG_PREFIX = "ImageUtil";

    /**
     * Renders at the drawable's intrinsic size. Returns null for a null drawable, or when either
     * dimension is not positive, which is the case for drawables that report -1.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Clears to fully transparent, so areas the drawable does not paint stay
                // see-through.
                canvas.drawColor(0, Mode.CLEAR);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } else {
                MyLog.w(LOG_PREFIX, "getBitmap(): width and height must be > 0");
            }
        }
        return bitmap;
    }

    /**
     * Produces a single-colour silhouette: the drawable's alpha is kept and its colours are
     * replaced by displayColor. Returns null for a null drawable, or when either intrinsic
     * dimension is not positive (a plain colour or a shape reports -1).
     */
    public static Bitmap getBitmap(Drawable drawable, int displayColor) {
        Bitmap bitmap = null;
        if (drawable == null)
            return bitmap;

        int Width = drawable.getIntrinsicWidth();
        int HEIGHT = drawable.getIntrinsicHeight();
        if (Width <= 0 || HEIGHT <= 0)
            return bitmap;

        // Both factors are 1, so the matrix applied at the end leaves the output at Width by
        // HEIGHT.
        float fScaleX = (float) (1.0);
        float fScaleY = (float) (1.0);
        Matrix matrix = new Matrix();
        matrix.postScale(fScaleX, fScaleY);

        bitmap = Bitmap.createBitmap(Width, HEIGHT, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, Width, HEIGHT);
        drawable.draw(canvas);

        // SRC_IN keeps each pixel's alpha from the drawn image and takes the colour from
        // displayColor. With an opaque displayColor, a pixel drawn at alpha 128 ends as
        // displayColor at alpha 128, and transparent pixels stay transparent.
        canvas.drawColor(displayColor, Mode.SRC_IN);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, Width, HEIGHT, matrix, true);

        return bitmap;
    }

    /**
     * Same silhouette as getBitmap(drawable, color), but at the caller's size with the drawable
     * stretched to fill it. This lets drawables without an intrinsic size be used. The sizes are
     * not checked, and Bitmap.createBitmap throws for non-positive values.
     */
    public static Bitmap getBitmapForColor(Drawable drawable, int displayWidth, int displayHeight, int displayColor) {
        Bitmap bitmap = null;
        if (drawable == null)
            return bitmap;

        int Width = displayWidth;
        int HEIGHT = displayHeight;

        float fScaleX = (float) (1.0);
        float fScaleY = (float) (1.0);
        Matrix matrix = new Matrix();
        matrix.postScale(fScaleX, fScaleY);

        bitmap = Bitmap.createBitmap(Width, HEIGHT, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, Width, HEIGHT);
        drawable.draw(canvas);

        canvas.drawColor(displayColor, Mode.SRC_IN);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, Width, HEIGHT, matrix, true);

        return bitmap;
    }

    /**
     * Returns the largest centred square. A null, already square, or failed input comes back
     * unchanged. Example: for 300x200, x = (300-200)/2 = 50, y = 0 and length = 200. For 200x300,
     * x = 0, y = 50 and length stays at the width, 200.
     */
    public static Bitmap cropCenter(Bitmap bitmap) {
        if (bitmap == null)
            return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height)
            return bitmap;

        int x, y;
        int length = width;
        if (height < width) {
            x = (width - height) / 2;
            y = 0;
            length = height;
        } else {
            x = 0;
            y = (height - width) / 2;
        }
        Bitmap ret = null;
        try {
            ret = Bitmap.createBitmap(bitmap, x, y, length, length);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "cropCenter fail e:" + e);
        }
        // On a failed crop the caller still gets a usable bitmap, the uncropped original.
        return ret != null ? ret : bitmap;
    }

    /**
     * Draws at intrinsic size, then scales. With a 100x80 drawable and factors 0.5, 0.5, the
     * result is 50x40. An intrinsic size of -1 makes createBitmap throw, and that exception, like
     * running out of memory, is caught and turned into a null return.
     */
    public static Bitmap getBitmapScale(Drawable drawable, float scaleX, float scaleY) {

        Bitmap bitmap = null;

        if (drawable == null)
            return bitmap;

        int Width = drawable.getIntrinsicWidth();
        int HEIGHT = drawable.getIntrinsicHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        try {
            bitmap = Bitmap.createBitmap(Width, HEIGHT, Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawable.setBounds(0, 0, Width, HEIGHT);
            drawable.draw(canvas);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, Width, HEIGHT, matrix, true);

        } catch (Exception e) {
            bitmap = null;
            MyLog.w(LOG_PREFIX, "getBitmapScale() - Exception");
        } catch (OutOfMemoryError oom) {
            bitmap = null;
            MyLog.w(LOG_PREFIX, "getBitmapScale() - OutOfMemoryError");
        }

        return bitmap;
    }

}
