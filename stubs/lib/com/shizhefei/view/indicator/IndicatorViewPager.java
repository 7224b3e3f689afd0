package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the indicator library's IndicatorViewPager (not served by any registry here): ties
 * an Indicator to a ViewPager. The adapter supplies the tabs and, through an AndroidX PagerAdapter,
 * the pages; the selection follows page swipes and tab taps both ways.
 */
public class IndicatorViewPager {
    protected final Indicator indicator;
    protected final ViewPager viewPager;
    private IndicatorPagerAdapter adapter;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }
        });
        indicator.setOnItemSelectListener(viewPager::setCurrentItem);
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        adapter.owner = this;
        viewPager.setAdapter(adapter.getPagerAdapter());
        rebuildTabs();
    }

    private void rebuildTabs() {
        int count = adapter.getCount();
        List<View> tabs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            tabs.add(adapter.getViewForTab(i, null, indicator.getTabContainer()));
        }
        indicator.setTabs(tabs);
        indicator.setCurrentItem(Math.max(0, Math.min(viewPager.getCurrentItem(), count - 1)));
    }

    /** What both adapter kinds share: the count, the tabs and the change notification. */
    public abstract static class IndicatorPagerAdapter {
        private IndicatorViewPager owner;

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /** The AndroidX adapter that supplies the ViewPager's pages. */
        public abstract PagerAdapter getPagerAdapter();

        /** Rebuilds pages and tabs; safe to call before the adapter is attached anywhere. */
        public void notifyDataSetChanged() {
            getPagerAdapter().notifyDataSetChanged();
            if (owner != null) {
                owner.rebuildTabs();
            }
        }
    }

    /** Pages are plain views from getViewForPage; every notifyDataSetChanged recreates them. */
    public abstract static class IndicatorViewPagerAdapter extends IndicatorPagerAdapter {
        private final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getViewForPage(position, null, container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            @Override
            public int getItemPosition(Object page) {
                return POSITION_NONE;
            }
        };

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }

    /** Pages are fragments, held by AndroidX's FragmentPagerAdapter (only the current resumed). */
    public abstract static class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {
        private final FragmentPagerAdapter pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager,
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }
}
