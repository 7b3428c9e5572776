package com.lanrinia.timetable;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

/** 登录前整理 WebView 的共享 Cookie：换了账号就清掉上一个账号的会话，同一账号保留。 */
final class CertificateWebSession {
    private static final String PREFS = "fxw_web_session";
    private static final String KEY_USER = "user";

    private CertificateWebSession() {}

    static void prepareLogin(Context context, String username, Runnable then) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (username.equals(prefs.getString(KEY_USER, null))) {
            then.run();
            return;
        }
        prefs.edit().putString(KEY_USER, username).apply();
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(removed -> {
            cookies.flush();
            then.run();
        });
    }
}
