/*
 * Hosts the Capacitor bridge and manages what surrounds the web page. An inset listener turns
 * system-bar and cutout insets into CSS variables on the page. A white launch cover with cropped
 * branding stays over the content until the page calls ready or eight seconds pass. While the
 * cover exists, bar tones the page asks for are only stored, and applyBarTone passes false for
 * both; dismissal then applies them.
 */
package com.lanrinia.timetable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    /**
     * Latest system-bar and cutout insets in physical pixels, zero until the first inset dispatch.
     */
    private Insets safeArea = Insets.NONE;
    /**
     * Non-null exactly while a cover is attached; the bar-tone code reads it to hold back page
     * tones.
     */
    private FrameLayout launchCover;
    /**
     * Set when a fade starts, so the ready call and the eight-second timer cannot both animate one
     * cover.
     */
    private boolean launchDismissing;
    private boolean darkStatus;
    private boolean darkNavigation;

    private void setupEdgeToEdge() {
        applyBarTone();
        final WebView webView = getBridge().getWebView();
        // Runs on every inset change, including the keyboard opening or closing, and returns the
        // insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(webView, (view, insets) -> {
            safeArea = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );
            // On API 30 and up, the WebView's parent gets bottom padding equal to the keyboard
            // height, so the page sits above it. For example, an 800 px keyboard gives 800 px
            // padding, and hiding it resets the padding to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                int keyboardBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (parent.getPaddingBottom() != keyboardBottom) {
                    parent.setPadding(
                        parent.getPaddingLeft(),
                        parent.getPaddingTop(),
                        parent.getPaddingRight(),
                        keyboardBottom
                    );
                }
                // While the keyboard is up the padding already covers the bottom, so the page's
                // bottom inset is zeroed.
                if (keyboardBottom > 0) {
                    safeArea = Insets.of(safeArea.left, safeArea.top, safeArea.right, 0);
                }
            }
            sendSafeArea();
            return insets;
        });
        ViewCompat.requestApplyInsets(webView);
    }

    private void sendSafeArea() {
        // Insets are divided by density to give CSS pixels; a 66 px top inset at density 2.75
        // becomes 24.0px.
        float density = getResources().getDisplayMetrics().density;
        // The variables are written only while the page is on the https localhost origin.
        getBridge().getWebView().evaluateJavascript(
            "if(location.origin==='https://localhost'){"
            + "const s=document.documentElement.style;"
            + "s.setProperty('--fxw-inset-top','" + (safeArea.top / density) + "px');"
            + "s.setProperty('--fxw-inset-bottom','" + (safeArea.bottom / density) + "px');"
            + "s.setProperty('--fxw-inset-left','" + (safeArea.left / density) + "px');"
            + "s.setProperty('--fxw-inset-right','" + (safeArea.right / density) + "px');"
            + "}",
            null
        );
    }

    public void setSystemBarTone(boolean statusDark, boolean navigationDark) {
        // Switches to the UI thread because plugin calls can arrive on another thread.
        runOnUiThread(() -> {
            darkStatus = statusDark;
            darkNavigation = navigationDark;
            if (launchCover == null) {
                applyBarTone();
            }
        });
    }

    private void applyBarTone() {
        EdgeToEdgeWindow.apply(
            getWindow(),
            launchCover == null && darkStatus,
            launchCover == null && darkNavigation
        );
    }

    private int dp(float value) {
        // 80 dp at density 2.75 gives round(220.0) = 220 px.
        return Math.round(getResources().getDisplayMetrics().density * value);
    }

    private void showLaunchCover() {
        launchCover = new FrameLayout(this);
        launchCover.setBackgroundColor(Color.WHITE);
        // launchCover is already set here, so both bar flags are forced false for the cover.
        applyBarTone();
        launchCover.setClickable(true);
        launchCover.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        LinearLayout branding = new LinearLayout(this);
        branding.setOrientation(LinearLayout.VERTICAL);
        branding.setGravity(Gravity.CENTER_HORIZONTAL);
        BitmapFactory.Options brandOptions = new BitmapFactory.Options();
        // With scaling off, the bitmap keeps the file's pixel size, so the fixed crop rectangles
        // hit the same pixels on every density.
        brandOptions.inScaled = false;
        Bitmap splash = BitmapFactory.decodeResource(
            getResources(),
            R.drawable.splash_full,
            brandOptions
        );
        ImageView icon = new ImageView(this);
        // Crops 420×420 px at x 330, y 960 and stretches it into an 80 dp square.
        icon.setImageBitmap(Bitmap.createBitmap(splash, 330, 960, 420, 420));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        branding.addView(icon, new LinearLayout.LayoutParams(dp(80), dp(80)));

        ImageView text = new ImageView(this);
        text.setImageBitmap(Bitmap.createBitmap(splash, 330, 1456, 418, 138));
        text.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(dp(94), dp(31));
        textParams.topMargin = dp(15);
        branding.addView(text, textParams);
        splash.recycle();

        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        );
        launchCover.addView(branding, center);
        addContentView(
            launchCover,
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        // Fallback so the cover goes away after eight seconds even if ready is never called.
        launchCover.postDelayed(this::dismissLaunchCover, 8000);
    }

    public void dismissLaunchCover() {
        runOnUiThread(() -> {
            // Push the current insets to the page before the cover fades away.
            sendSafeArea();
            // The insets are pushed before this guard, so every ready call resends them, even
            // after the cover is gone.
            if (launchCover == null || launchDismissing || isFinishing()) return;
            launchDismissing = true;
            FrameLayout cover = launchCover;
            cover.animate().alpha(0).setDuration(180).withEndAction(() -> {
                if (cover.getParent() instanceof ViewGroup) {
                    ((ViewGroup) cover.getParent()).removeView(cover);
                }
                // The field is cleared only if it still holds this cover, and applyBarTone then
                // applies the stored tones.
                if (launchCover == cover) launchCover = null;
                applyBarTone();
            }).start();
        });
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused && getBridge() != null) {
            applyBarTone();
            // 重新应用窗口 inset，并同步给网页。
            ViewCompat.requestApplyInsets(getBridge().getWebView());
            sendSafeArea();
        }
    }

    @Override
    protected void load() {
        super.load();
        // Set after super.load has created the WebView, so prompt calls reach SecretChromeClient.
        getBridge().getWebView().setWebChromeClient(new SecretChromeClient(getBridge()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate builds the bridge. The edge-to-edge setup
        // needs that bridge, and the cover is added last so it draws on top.
        registerPlugin(LaunchScreenPlugin.class);
        registerPlugin(UpdateLinkPlugin.class);
        registerPlugin(AppSharePlugin.class);
        registerPlugin(CalendarPlugin.class);
        registerPlugin(FxwWidgetPlugin.class);
        registerPlugin(DeviceCompatibilityPlugin.class);
        registerPlugin(PortalLoginPlugin.class);
        registerPlugin(ExamWebPlugin.class);
        super.onCreate(savedInstanceState);
        setupEdgeToEdge();
        showLaunchCover();
    }
}
