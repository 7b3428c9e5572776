package com.lanrinia.timetable;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** 原生页面（白底）铺满窗口，并按系统栏、刘海和键盘的插边给根视图留出内边距。 */
final class NativeWebInsets {
    private NativeWebInsets() {}

    static void apply(Activity activity, View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets area = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout()
                    | WindowInsetsCompat.Type.ime()
            );
            view.setPadding(area.left, area.top, area.right, area.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        restore(activity, root);
    }

    /** 窗口重新获得焦点时：重新应用系统栏颜色和插边。 */
    static void restore(Activity activity, View root) {
        EdgeToEdgeWindow.apply(activity.getWindow(), false, false);
        ViewCompat.requestApplyInsets(root);
    }
}
