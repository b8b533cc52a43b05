/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle inset by margin pixels on
 * every side, leaving the pixels outside the shape transparent. key() includes both parameters, so
 * Picasso caches each radius and margin pair separately.
 */
package com.w38s.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int cornerRadius;
    private final int margin;

    public RoundedTransformation(final int cornerRadius, final int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public String key() {
        return "rounded(" + cornerRadius + "," + margin + ")";
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        // For a 100x80 source with margin 4 and radius 8, the shape spans 4 to 96 by 4 to 76 with
        // 8-pixel corners. The output stays 100x80.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), cornerRadius, cornerRadius, paint);

        // Picasso expects the source to be recycled when a new bitmap is returned.
        if (source != output) source.recycle();

        return output;
    }
}
