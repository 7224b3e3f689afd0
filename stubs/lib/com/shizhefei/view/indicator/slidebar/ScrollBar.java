package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Stand-in for the indicator library's ScrollBar (not served by any registry here): the mark an
 * indicator draws on its selected tab.
 */
public interface ScrollBar {
    /** BOTTOM: over the tab along its bottom edge. CENTENT_BACKGROUND: behind the tab. */
    enum Gravity { BOTTOM, CENTENT_BACKGROUND }

    Gravity getGravity();

    /** Draws the bar for the selected tab, whose bounds are in the indicator's coordinates. */
    void draw(Canvas canvas, Rect tabBounds);
}
