package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.List;

/**
 * Stand-in for the indicator library's ScrollIndicatorView (not served by any registry here): a
 * HorizontalScrollView around a FixedIndicatorView whose tabs wrap their content, so many tabs can
 * scroll; the selected tab is scrolled to the middle of the view.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final FixedIndicatorView tabs;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new FixedIndicatorView(context);
        tabs.splitEqually = false;
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCurrentItem(int position) {
        tabs.setCurrentItem(position);
        post(() -> {
            View tab = tabs.getChildAt(tabs.getCurrentItem());
            if (tab != null) {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    // The rest is handed to the wrapped row.
    @Override
    public void setScrollBar(ScrollBar bar) {
        tabs.setScrollBar(bar);
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener t) {
        tabs.setOnTransitionListener(t);
    }

    @Override
    public void setTabs(List<View> views) {
        tabs.setTabs(views);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener l) {
        tabs.setOnItemSelectListener(l);
    }

    @Override
    public ViewGroup getTabContainer() {
        return tabs;
    }
}
