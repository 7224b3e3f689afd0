package com.mibetia.research.s.util;

import android.os.Build;
import android.view.View;

public class SystemUIVisibilityUtil {

    public static void hideSystemUI(View view) {
        if (view == null) return;

        // 不隐藏导航栏的设备
        if ("P027".equals(Build.MODEL)) return;

        int flagLayoutStable = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int flagLayoutHideNavigation = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int flagHideNavigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        int flagImmersive = View.SYSTEM_UI_FLAG_IMMERSIVE;

        // Non-sticky immersive mode: after the user swipes from the edge, the bars stay visible
        // until this is called again.
        int flags = flagLayoutStable | flagLayoutHideNavigation | flagHideNavigation | flagImmersive;
        view.setSystemUiVisibility(flags);
    }

    public static void showSystemUI(View view) {
        if (view == null) return;

        // 不隐藏导航栏的设备
        if ("P027".equals(Build.MODEL)) return;

        int flagLayoutStable = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // Keeping only LAYOUT_STABLE clears the hide flags, so the navigation bar returns.
        int flags = flagLayoutStable;
        view.setSystemUiVisibility(flags);
    }
}
