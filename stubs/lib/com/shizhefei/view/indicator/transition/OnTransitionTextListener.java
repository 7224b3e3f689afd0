package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the indicator library's OnTransitionTextListener (not served by any registry here):
 * styles a tab's text as selected or not. Only the colour and/or size that were set are applied.
 */
public class OnTransitionTextListener {
    private boolean hasColor;
    private boolean hasSize;
    private int selectColor;
    private int unSelectColor;
    private int selectSizePx;
    private int unSelectSizePx;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.hasColor = true;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** Takes dimension resource ids, resolved to px at once. */
    public OnTransitionTextListener setSizeId(Context context, int selectSizeId,
            int unSelectSizeId) {
        this.hasSize = true;
        this.selectSizePx = context.getResources().getDimensionPixelSize(selectSizeId);
        this.unSelectSizePx = context.getResources().getDimensionPixelSize(unSelectSizeId);
        return this;
    }

    /** Styles the tab itself if it is a TextView, otherwise the first TextView inside it. */
    public void onTransition(View tab, boolean selected) {
        TextView text = findTextView(tab);
        if (text != null && hasColor) {
            text.setTextColor(selected ? selectColor : unSelectColor);
        }
        if (text != null && hasSize) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectSizePx : unSelectSizePx);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
