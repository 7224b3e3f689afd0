/*
 * Toggles immersive mode on a view by setting system UI flags, hiding or restoring the navigation
 * bar, and does nothing for a null view or for one device model.
 */
package com.mibetia.research.s.util;

import android.os.Build;
import android.view.View;

public class SystemUIVisibilityUtil {

    public static void hideSystemUI(View view) {
        if (view == null) return;

        // 不隐藏导航栏的设备
        if ("P027".equals(Build.MODEL)) return;

        // IMMERSIVE keeps the bar hidden until the user swipes from the edge; LAYOUT flags keep
        // content from jumping when it returns.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static void showSystemUI(View view) {
        if (view == null) return;

        // 不隐藏导航栏的设备
        if ("P027".equals(Build.MODEL)) return;

        // Leaving only LAYOUT_STABLE clears the hide flags, which brings the navigation bar back.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
