package com.mibetia.research.s.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView drawn as a circle: a rounded rectangle whose radius is half its shorter side.
 */
public class CircleImageView extends RoundRectImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getRadius(int width, int height) {
        return Math.min(width, height) / 2f;
    }
}
