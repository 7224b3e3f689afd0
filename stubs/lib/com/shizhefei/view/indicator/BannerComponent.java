package com.shizhefei.view.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the indicator library's BannerComponent (not served by any registry here): an
 * IndicatorViewPager used for a banner. Auto-play is not implemented: {@code autoPlay} is accepted
 * for the caller's sake and ignored (the app passes false).
 */
public class BannerComponent extends IndicatorViewPager {
    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean autoPlay) {
        super(indicator, viewPager);
    }
}
