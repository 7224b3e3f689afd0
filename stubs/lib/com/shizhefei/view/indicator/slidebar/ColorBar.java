package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the indicator library's ColorBar (not served by any registry here): a solid colour
 * bar, either {@code size} px high along the selected tab's bottom (BOTTOM), or filling the tab
 * behind its content (CENTENT_BACKGROUND; {@code size} 0 means the full height, otherwise a band
 * of that height centred vertically). The context is not needed and is ignored.
 */
public class ColorBar implements ScrollBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final Gravity gravity;

    public ColorBar(Context context, int color, int size) {
        this(context, color, size, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int size, Gravity gravity) {
        paint.setColor(color);
        this.size = size;
        this.gravity = gravity;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public void draw(Canvas canvas, Rect tab) {
        if (gravity == Gravity.BOTTOM) {
            canvas.drawRect(tab.left, tab.bottom - size, tab.right, tab.bottom, paint);
        } else if (size <= 0 || size >= tab.height()) {
            canvas.drawRect(tab, paint);
        } else {
            int top = tab.top + (tab.height() - size) / 2;
            canvas.drawRect(tab.left, top, tab.right, top + size, paint);
        }
    }
}
