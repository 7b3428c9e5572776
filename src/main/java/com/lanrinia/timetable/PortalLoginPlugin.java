/*
 * Launches PortalLoginActivity from a JavaScript call and settles the call from the activity's
 * result. A successful result resolves with the jw and portal cookie strings; anything else
 * rejects with the returned error or a default cancel message.
 */
package com.lanrinia.timetable;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * 通过 PortalLoginActivity 完成教务系统 CAS 门户登录，并把得到的 Cookie 返回给网页。
 */
@CapacitorPlugin(name = "FxwPortal")
public class PortalLoginPlugin extends Plugin {

    @PluginMethod
    public void login(PluginCall call) {
        String url = call.getString("url", "");
        // An empty URL rejects at once, and nothing is launched.
        if (url.length() == 0) {
            call.reject("缺少登录地址");
            return;
        }
        Intent intent = new Intent(getContext(), PortalLoginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("user", call.getString("user", ""));
        intent.putExtra("pwd", call.getString("pwd", ""));
        // The boolean travels as a "true"/"false" string because the activity compares the text.
        intent.putExtra("silent", call.getBoolean("silent", true) ? "true" : "false");
        intent.putExtra("language", call.getString("language", "zh"));
        String username = call.getString("user", "");
        // CertificateWebSession.prepareLogin runs on the UI thread and launches the activity from
        // its callback. The "loginResult" name ties the result back to this call.
        getActivity().runOnUiThread(() ->
            CertificateWebSession.prepareLogin(
                getContext(),
                username,
                () -> startActivityForResult(call, intent, "loginResult")
            )
        );
    }

    @ActivityCallback
    private void loginResult(PluginCall call, ActivityResult result) {
        // Without a saved call there is nothing to settle.
        if (call == null) {
            return;
        }
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            JSObject cookies = new JSObject();
            // Null extras become empty strings, so the page always gets both keys.
            cookies.put("jw", data.getStringExtra("jw") == null ? "" : data.getStringExtra("jw"));
            cookies.put("portal", data.getStringExtra("portal") == null ? "" : data.getStringExtra("portal"));
            call.resolve(cookies);
            return;
        }
        // A missing or empty error falls back to the default cancel text.
        String error = data == null ? "" : data.getStringExtra("error");
        call.reject(error == null || error.length() == 0 ? "已取消登录" : error);
    }
}
