package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.List;

/**
 * Stand-in for the indicator library's Indicator (not served by any registry here): a row of tab
 * views, one per page, with one of them selected.
 */
public interface Indicator {
    void setScrollBar(ScrollBar scrollBar);
    void setOnTransitionListener(OnTransitionTextListener listener);
    /** Replaces all tabs; the selection is kept when still in range. */
    void setTabs(List<View> tabs);
    void setCurrentItem(int position);
    /** Told when the user taps a tab. */
    void setOnItemSelectListener(OnItemSelectListener listener);

    /** The group the tabs are added to; passed as the container to getViewForTab. */
    ViewGroup getTabContainer();

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
