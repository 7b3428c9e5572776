/*
 * Signs in to a CAS portal inside a WebView and returns the resulting cookies as an activity
 * result. onCreate reads the intent extras, builds a bar, a divider and the WebView, and loads the
 * entry URL. Each finished page either matches the timetable URL prefix, which counts as success,
 * or is a CAS login page. On a login page, onCasPage probes the page: a visible captcha reveals
 * the window, an error message ends the flow, and otherwise it fills and submits the stored
 * credentials at most twice. In silent mode the window stays transparent until reveal.
 * finishWithResult runs once, gathering cookies and closing the activity.
 */
package com.lanrinia.timetable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PortalLoginActivity extends Activity {
    private WebView web;
    private LinearLayout bar;
    private LinearLayout root;
    private String entryUrl = "";
    private String prefillUser = "";
    private String prefillPwd = "";
    /**
     * Silent unless the "silent" extra is exactly "false"; null or "true" keep it silent.
     */
    private boolean silent = true;
    /**
     * Lets only the first outcome finish; later timers, probes or back presses are ignored.
     */
    private boolean finished = false;
    /**
     * Automatic submissions so far; the third login-page visit gives up.
     */
    private int attempts = 0;
    private boolean revealed = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Insets are restored only when the UI is actually shown.
        if (hasFocus && (!silent || revealed)) NativeWebInsets.restore(this, root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        entryUrl = intent.getStringExtra("url");
        // Missing credentials become empty strings, so escape() never receives null.
        prefillUser = intent.getStringExtra("user") == null ? "" : intent.getStringExtra("user");
        prefillPwd = intent.getStringExtra("pwd") == null ? "" : intent.getStringExtra("pwd");
        silent = !"false".equals(intent.getStringExtra("silent"));

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        bar = buildBar();
        root.addView(bar, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(this);
        divider.setBackgroundColor(Color.parseColor("#E6E8EE"));
        root.addView(divider, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        web = buildWebView();
        // Height 0 with weight 1 lets the WebView fill the height left under the bar and divider.
        root.addView(web, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        if (!silent) NativeWebInsets.apply(this, root);
        // 静默模式：完全隐藏界面（含顶栏），仅在需要验证码时才显示。
        if (silent) {
            // Alpha 0 keeps the WebView laid out and loading while invisible, unlike GONE.
            root.setAlpha(0f);
            bar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // An empty or missing URL ends with a canceled result before anything loads.
        if (entryUrl == null || entryUrl.length() == 0) {
            finishWithResult(RESULT_CANCELED, "", "缺少登录地址");
            return;
        }
        web.loadUrl(entryUrl);
    }

    private LinearLayout buildBar() {
        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(dp(16), dp(10), dp(8), dp(10));
        head.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        // Only the exact value "en" switches the labels; anything else keeps the Chinese text.
        boolean en = "en".equals(getIntent().getStringExtra("language"));
        title.setText(en ? "Campus Sign-in" : "统一身份认证");
        title.setTextSize(16);
        title.setTextColor(Color.parseColor("#2A2F3A"));
        head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button cancel = new Button(this);
        cancel.setText(en ? "Cancel" : "取消");
        cancel.setAllCaps(false);
        cancel.setTextColor(Color.parseColor("#2F7BF6"));
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> finishWithResult(RESULT_CANCELED, "", "已取消登录"));
        head.addView(cancel);
        return head;
    }

    private WebView buildWebView() {
        WebView view = new WebView(this);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(view, true);
        cookies.flush();

        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (url == null) return;
                // 到达教务课表页即视为登录成功
                if (url.startsWith("http://jw.fzfu.edu.cn/jwglxt/kbcx/")) {
                    // Finishes with this URL after 500 ms; the finished flag stops a repeat load
                    // from finishing twice.
                    webView.postDelayed(() -> finishWithResult(RESULT_OK, url, ""), 500);
                    return;
                }
                // Every login-page load runs the probe, including the page shown again after a
                // rejected submit, so attempts is what ends the loop.
                if (url.contains("/cas/login")) {
                    onCasPage(webView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Returning false lets the WebView follow every navigation itself, including
                // redirects.
                return false;
            }
        });
        return view;
    }

    /** 检查 CAS 页状态：需要验证码时显示界面，有错误提示时结束，否则填入凭据并提交（最多两次）。 */
    private void onCasPage(final WebView webView) {
        // Returns "CAPTCHA|" when the authcode element is rendered (non-null offsetParent),
        // followed by the error text with its whitespace collapsed. It returns 'PROBE_ERR' if the
        // script throws. For example, a visible captcha and no message give "CAPTCHA|".
        String probe = "(function(){try{var c=document.getElementById('authcode');"
            + "var needC=!!(c&&c.offsetParent!==null);"
            + "var m=document.getElementById('errormsg')||document.getElementById('msg');"
            + "var t=m?(m.innerText||m.textContent||''):'';"
            + "return (needC?'CAPTCHA|':'')+t.replace(/\\s+/g,' ').trim();"
            + "}catch(e){return 'PROBE_ERR';}})();";
        webView.evaluateJavascript(probe, raw -> {
            // evaluateJavascript hands back a JSON-encoded string, so the surrounding quotes are
            // stripped first.
            String state = unquote(raw);
            boolean needCaptcha = state.startsWith("CAPTCHA|");
            String msg = needCaptcha ? state.substring("CAPTCHA|".length()) : state;

            if (needCaptcha) {              // 需要验证码：显示页面让用户输入
                reveal();
                return;
            }
            // A non-empty message without the input-prompt phrase ends the login with that text;
            // 'PROBE_ERR' also lands here.
            if (msg.length() > 0 && msg.indexOf("请输入") < 0) {   // 明确错误
                finishWithResult(RESULT_CANCELED, "", msg);
                return;
            }
            // Visits 1 and 2 submit (attempts 0→1, 1→2), and visit 3 finishes as canceled.
            if (attempts >= 2) {
                finishWithResult(RESULT_CANCELED, "", "教学综合平台没有接受这次登录，请稍后重试");
                return;
            }
            attempts++;
            webView.evaluateJavascript(submitJs(), null);
        });
    }

    private String submitJs() {
        // Fills the username and password fields, then prefers the page's checkForm. Otherwise it
        // clicks a button in form fm1, or submits that form. Its return value is discarded.
        return "(function(){try{"
            + "var u=document.getElementById('username');if(u){u.value='" + escape(prefillUser) + "';}"
            + "var p=document.getElementById('ppassword');if(p){p.value='" + escape(prefillPwd) + "';}"
            + "if(typeof checkForm==='function'){checkForm();return 'checkForm';}"
            + "var f=document.getElementById('fm1');"
            + "if(f){var b=f.querySelector('button,a.login-btn,input[type=submit]');if(b){b.click();return 'click';}"
            + "f.submit();return 'submit';}"
            + "return 'noform';"
            + "}catch(e){return 'ERR:'+e.message;}})();";
    }

    /** 需要交互时：显示界面（含顶栏），并应用窗口插边。 */
    private void reveal() {
        // A second captcha detection does nothing once the window is shown.
        if (revealed) return;
        revealed = true;
        runOnUiThread(() -> {
            // Non-silent runs already applied the insets in onCreate, so this applies them only
            // once.
            if (silent) NativeWebInsets.apply(this, root);   // 静默时推迟到这里才应用
            root.setAlpha(1f);
            bar.setVisibility(View.VISIBLE);
            Log.i("FxwPortal", "captcha required, show window");
        });
    }

    private static String unquote(String raw) {
        if (raw == null) return "";
        String s = raw;
        // Drops one pair of surrounding double quotes. Escaped \n, \" and \/ then become a space,
        // a quote and a slash.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return s.replace("\\n", " ").replace("\\\"", "\"").replace("\\/", "/");
    }

    private static String escape(String value) {
        // Backslashes are doubled first so the ones added for quotes are not doubled again; a'b
        // becomes a\'b. Newlines are removed so the value fits one single-quoted JS literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "");
    }

    private void finishWithResult(int code, String finalUrl, String error) {
        if (finished) return;
        finished = true;
        Intent result = new Intent();
        result.putExtra("error", error == null ? "" : error);
        // 把 WebView 里的 Cookie 交给调用方
        CookieManager cookies = CookieManager.getInstance();
        cookies.flush();
        String jw = "";
        // Cookies for the final URL come first, then the site root's are appended. "A=1" and "B=2"
        // give "A=1; B=2", and an empty final URL gives only the root's.
        if (finalUrl != null && finalUrl.length() > 0) jw = nullToEmpty(cookies.getCookie(finalUrl));
        String rootJw = nullToEmpty(cookies.getCookie("http://jw.fzfu.edu.cn/"));
        if (rootJw.length() > 0) jw = jw.length() == 0 ? rootJw : jw + "; " + rootJw;
        result.putExtra("jw", jw);
        // Portal cookies are read from the portal root and returned separately.
        result.putExtra("portal", nullToEmpty(cookies.getCookie("http://portal.fzfu.edu.cn/")));
        setResult(code, result);
        finish();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private int dp(int value) {
        return Math.round(getResources().getDisplayMetrics().density * value);
    }

    @Override
    public void onBackPressed() {
        // When the window is visible, Back walks the WebView history first; silent mode or an
        // empty history cancels the login.
        if (!silent && web != null && web.canGoBack()) web.goBack();
        else finishWithResult(RESULT_CANCELED, "", "已取消登录");
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached before destroy and nulled, so onBackPressed afterwards won't
        // touch it.
        if (web != null) {
            ViewGroup parent = (ViewGroup) web.getParent();
            if (parent != null) parent.removeView(web);
            web.destroy();
            web = null;
        }
        super.onDestroy();
    }
}
