package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.List;

/**
 * Stand-in for the indicator library's FixedIndicatorView (not served by any registry here): a
 * horizontal LinearLayout holding one tab per page, sharing the width equally. The selected tab
 * gets the transition listener's "selected" style and the scroll bar drawn on it; tapping a tab
 * selects it.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    private final Rect tabBounds = new Rect();
    private ScrollBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectListener itemSelectListener;
    /** False (in ScrollIndicatorView) lets tabs wrap their content; spare width is still shared. */
    boolean splitEqually = true;
    private int current;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setScrollBar(ScrollBar bar) {
        this.scrollBar = bar;
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener l) {
        itemSelectListener = l;
    }

    @Override
    public ViewGroup getTabContainer() {
        return this;
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener l) {
        transitionListener = l;
        updateTabs();
    }

    @Override
    public void setTabs(List<View> tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            LayoutParams lp = new LayoutParams(splitEqually ? 0 : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1);
            if (tab.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams old = (MarginLayoutParams) tab.getLayoutParams();
                lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
            }
            final int position = i;
            tab.setOnClickListener(v -> {
                setCurrentItem(position);
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position);
                }
            });
            addView(tab, lp);
        }
        setCurrentItem(Math.max(0, Math.min(current, tabs.size() - 1)));
    }

    @Override
    public void setCurrentItem(int position) {
        current = position;
        updateTabs();
    }

    public int getCurrentItem() {
        return current;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == current);
            if (transitionListener != null) {
                transitionListener.onTransition(getChildAt(i), i == current);
            }
        }
        invalidate();
    }

    /** CENTENT_BACKGROUND bars are drawn before the tabs (behind them), BOTTOM bars after. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn only at the selected tab's bounds and jumps when the selection changes.
        // The library's indicator instead moves its bar along with the page while it is being
        // dragged.
        View tab = scrollBar == null ? null : getChildAt(current);
        boolean behind = tab != null
                && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (tab != null) {
            tabBounds.set(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
        }
        if (behind) {
            scrollBar.draw(canvas, tabBounds);
        }
        super.dispatchDraw(canvas);
        if (tab != null && !behind) {
            scrollBar.draw(canvas, tabBounds);
        }
    }
}
