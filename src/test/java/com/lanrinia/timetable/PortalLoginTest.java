package com.lanrinia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PortalLoginTest extends AppTestCase {
    private static final String CAS = "https://cas.example.edu/cas/login?service=jw";
    private static final String TIMETABLE = "http://jw.fzfu.edu.cn/jwglxt/kbcx/xskbcx_cxXskbcxIndex.html";

    @Test
    public void loginWithoutUrlIsRejected() throws InterruptedException {
        assertTrue(call("FxwPortal", "login", "{}").contains("缺少登录地址"));
    }

    @Test
    public void loginRunsTheSignInScreenAndHandsBackItsResult() throws InterruptedException {
        String[][] results = {  // result code, error extra, what the page receives
            {"-1", "", "{\"jw\":\"JSESSIONID=J\",\"portal\":\"CASTGC=P\"}"},
            {"0", "", "已取消登录"},
            {"0", "密码错误", "密码错误"},
        };
        for (String[] result : results) {
            String id = send("FxwPortal", "login", "{\"url\":\"" + CAS + "\",\"user\":\"alice\",\"pwd\":\"pw\"}");
            ShadowActivity.IntentForResult started = null;
            for (int i = 0; i < 500 && started == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertEquals(PortalLoginActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(CAS, started.intent.getStringExtra("url"));
            assertEquals("alice", started.intent.getStringExtra("user"));
            assertEquals("true", started.intent.getStringExtra("silent"));
            Intent data = new Intent().putExtra("jw", "JSESSIONID=J").putExtra("portal", "CASTGC=P")
                .putExtra("error", result[1]);
            shadowOf(activity).receiveResult(started.intent, Integer.parseInt(result[0]), data);
            assertTrue(answer(id).contains(result[2]));
        }
    }

    private Activity signIn(String... extras) {
        Intent intent = new Intent(activity, PortalLoginActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(PortalLoginActivity.class, intent).setup().get();
    }

    private static ViewGroup root(Activity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The sign-in site: the page finishes loading and the probe answers {@code state}. */
    private static String casPage(Activity screen, String state) {
        WebView web = (WebView) root(screen).getChildAt(2);
        shadowOf(web).getWebViewClient().onPageFinished(web, CAS);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(state);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static void assertFinished(Activity screen, int code, String error) {
        assertTrue(screen.isFinishing());
        assertEquals(code, shadowOf(screen).getResultCode());
        assertEquals(error, shadowOf(screen).getResultIntent().getStringExtra("error"));
    }

    @Test
    public void casPageSubmitsAtMostTwiceThenGivesUp() {
        Activity screen = signIn("url", CAS, "user", "alice", "pwd", "it's");
        assertEquals(0f, root(screen).getAlpha(), 0f);
        String submit = casPage(screen, "\"请输入用户名\"");
        assertTrue(submit.contains("u.value='alice'"));
        assertTrue(submit.contains("p.value='it\\'s'"));
        casPage(screen, "\"\"");
        assertFalse(screen.isFinishing());
        casPage(screen, "\"\"");
        assertFinished(screen, Activity.RESULT_CANCELED, "教学综合平台没有接受这次登录，请稍后重试");
    }

    @Test
    public void casPageRevealsForCaptchaAndFinishesOnError() {
        Activity screen = signIn("url", CAS);
        casPage(screen, "\"CAPTCHA|\"");
        assertEquals(1f, root(screen).getAlpha(), 0f);
        assertEquals(View.VISIBLE, root(screen).getChildAt(0).getVisibility());
        assertFalse(screen.isFinishing());

        screen = signIn("url", CAS);
        casPage(screen, "\"用户名或密码错误\"");
        assertFinished(screen, Activity.RESULT_CANCELED, "用户名或密码错误");
    }

    @Test
    public void timetablePageFinishesWithCookies() {
        CookieManager.getInstance().setCookie("http://jw.fzfu.edu.cn/", "JSESSIONID=J");
        CookieManager.getInstance().setCookie("http://portal.fzfu.edu.cn/", "CASTGC=P");
        Activity screen = signIn("url", CAS);
        WebView web = (WebView) root(screen).getChildAt(2);
        shadowOf(web).getWebViewClient().onPageFinished(web, TIMETABLE);
        idleFor(600);
        assertFinished(screen, Activity.RESULT_OK, "");
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("jw").contains("JSESSIONID=J"));
        assertEquals("CASTGC=P", shadowOf(screen).getResultIntent().getStringExtra("portal"));
    }

    @Test
    public void cancelBackAndMissingUrl() {
        Activity screen = signIn("url", CAS, "silent", "false", "language", "en");
        ViewGroup bar = (ViewGroup) root(screen).getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Campus Sign-in", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(1).performClick();
        assertFinished(screen, Activity.RESULT_CANCELED, "已取消登录");

        screen = signIn("url", CAS);
        screen.onBackPressed();
        assertFinished(screen, Activity.RESULT_CANCELED, "已取消登录");

        assertFinished(signIn(), Activity.RESULT_CANCELED, "缺少登录地址");
    }

    @Test
    public void prepareLoginClearsCookiesOnlyForAnotherAccount() {
        CookieManager cookies = CookieManager.getInstance();
        int[] ran = {0};
        CertificateWebSession.prepareLogin(activity, "alice", () -> ran[0]++);
        cookies.setCookie("http://jw.fzfu.edu.cn/", "JSESSIONID=A");
        CertificateWebSession.prepareLogin(activity, "alice", () -> ran[0]++);
        assertEquals("JSESSIONID=A", cookies.getCookie("http://jw.fzfu.edu.cn/"));
        CertificateWebSession.prepareLogin(activity, "bob", () -> ran[0]++);
        assertNull(cookies.getCookie("http://jw.fzfu.edu.cn/"));
        assertEquals(3, ran[0]);
    }
}
