package com.zaltebex.drawstory.views.components;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.zaltebex.drawstory.tasks.ImageAsyncTask;

/**
 * Picasso transformation that draws the image inset by margin with rounded corners. A null
 * radius means square corners, as in ImageAsyncTaskParams.
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(Integer radius, int margin) {
        this.radius = radius != null ? radius : 0;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (radius <= 0 && margin == 0) {
            return source;
        }

        return ImageAsyncTask.roundedBitmap(source, margin, radius);
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
