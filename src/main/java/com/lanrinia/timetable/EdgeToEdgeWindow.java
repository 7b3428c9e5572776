package com.lanrinia.timetable;

import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** 让窗口铺满到系统栏之下，并按其下页面的明暗设置系统栏图标颜色。 */
final class EdgeToEdgeWindow {
    private EdgeToEdgeWindow() {}

    /** statusDark / navigationDark 为 true 表示该栏下的页面是深色的，图标用浅色。 */
    static void apply(Window window, boolean statusDark, boolean navigationDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(window, window.getDecorView());
        bars.setAppearanceLightStatusBars(!statusDark);
        bars.setAppearanceLightNavigationBars(!navigationDark);
    }
}
