package com.lanrinia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {
    @Test
    public void start() {
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        for (String plugin : new String[] {"LaunchScreen", "UpdateLink", "AppShare", "Calendar",
            "FxwWidget", "DeviceCompatibility", "FxwPortal", "ExamWeb"}) {
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof SecretChromeClient);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("--fxw-inset-top"));

        ViewGroup cover = cover();
        ViewGroup brand = (ViewGroup) cover.getChildAt(0);
        Bitmap icon = ((BitmapDrawable) ((ImageView) brand.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap word = ((BitmapDrawable) ((ImageView) brand.getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(420, icon.getWidth());
        assertEquals(138, word.getHeight());
        idleFor(7900);
        assertNotNull(cover.getParent());
        idleFor(500);
        assertNull(cover.getParent());

        Resources res = activity.getResources();
        String app = activity.getPackageName();
        assertEquals(R.drawable.splash_full, res.getIdentifier("splash_full", "drawable", app));
        assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", app));
        assertEquals(R.string.title_activity_main, res.getIdentifier("title_activity_main", "string", app));
        assertEquals(R.style.AppTheme, res.getIdentifier("AppTheme", "style", app));
        assertEquals(R.style.AppTheme_NoActionBar, res.getIdentifier("AppTheme.NoActionBar", "style", app));
        assertEquals(R.style.AppTheme_NoActionBarLaunch, res.getIdentifier("AppTheme.NoActionBarLaunch", "style", app));
        assertEquals(R.style.AppTheme_Silent, res.getIdentifier("AppTheme.Silent", "style", app));
    }

    @Test
    public void styleBarsWaitsForTheCover() throws InterruptedException {
        String js = call("LaunchScreen", "styleBars", "{\"statusDark\":true,\"navigationDark\":false}");
        assertTrue(js.contains("\"success\":true"));
        WindowInsetsControllerCompat bars =
            new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
        assertTrue(bars.isAppearanceLightStatusBars());
        idleFor(9000);
        assertFalse(bars.isAppearanceLightStatusBars());
        assertTrue(bars.isAppearanceLightNavigationBars());
    }

    @Test
    public void readyRemovesTheCover() throws InterruptedException {
        ViewGroup cover = cover();
        assertTrue(call("LaunchScreen", "ready", "{}").contains("\"success\":true"));
        idleFor(500);
        assertNull(cover.getParent());
    }
}
