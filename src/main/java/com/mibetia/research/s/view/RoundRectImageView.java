/*
 * Clips the drawn image to a rounded rectangle the size of the view, with a corner radius that
 * subclasses can change by overriding getRadius.
 */
package com.mibetia.research.s.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetia.research.s.util.DensityUtil;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundRectImageView extends AppCompatImageView {
    /**
     * Reused and reset on each draw, so onDraw allocates no new Path.
     */
    private final Path path = new Path();

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The corner radius for a view of this size.
     */
    protected float getRadius(int width, int height) {
        return DensityUtil.dip2px(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRadius(getWidth(), getHeight());
        path.reset();
        path.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        // save and restore keep the clip to the image's own drawing, leaving the canvas as it was
        // for whatever draws after.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
