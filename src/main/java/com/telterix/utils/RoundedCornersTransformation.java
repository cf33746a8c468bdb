/*
 * Glide transformation that redraws each bitmap with rounded corners, using a pixel radius
 * converted from dp once at construction. transform hands the source to roundBitmap, which paints
 * it through a clamped BitmapShader onto a same-sized ARGB_8888 bitmap taken from Glide's pool.
 * getId folds the radius into Glide's cache key, so different radii are cached apart.
 */
package com.telterix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Each instance draws with its own radius and returns it from getId().
     */
    private final float radius;

    public RoundedCornersTransformation(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        // Uses the system display density, so the default 4 dp on a density-3.0 screen gives a 12
        // px radius.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * outWidth and outHeight are ignored, so the output keeps the source's size.
     */
    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null) {
            // When pool.get gives null, a new bitmap is made instead.
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);

        return result;
    }

    @Override
    public String getId() {
        // No separator precedes the rounded radius, e.g. 12 px yields
        // "com.telterix.utils.RoundedCornersTransformation12".
        return getClass().getName() + Math.round(radius);
    }

}
