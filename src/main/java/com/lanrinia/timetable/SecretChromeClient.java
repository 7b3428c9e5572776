/*
 * Intercepts JavaScript prompt() calls carrying the "fxw-secret-v1" marker and answers them
 * through SecretVault; every other prompt goes to the bridge's normal handling. The prompt value
 * is a JSON request with context, action and value. The answer is JSON with ok true and the
 * result, or just ok false on any failure. The page reads the reply as the prompt's return value.
 */
package com.lanrinia.timetable;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebChromeClient;

import org.json.JSONObject;

final class SecretChromeClient extends BridgeWebChromeClient {
    private final SecretVault vault;

    SecretChromeClient(Bridge bridge) {
        super(bridge);
        vault = new SecretVault(bridge.getContext());
    }

    @Override
    public boolean onJsPrompt(
        WebView view,
        String origin,
        String message,
        String value,
        JsPromptResult result
    ) {
        if (!"fxw-secret-v1".equals(message)) {
            return super.onJsPrompt(view, origin, message, value, result);
        }
        JSONObject response = new JSONObject();
        try {
            Uri parsed = Uri.parse(origin);
            // The origin must be https on host localhost with no port or port 443; a request from
            // port 8080 is refused.
            boolean trusted = "https".equals(parsed.getScheme())
                && "localhost".equals(parsed.getHost())
                && (parsed.getPort() == -1 || parsed.getPort() == 443);
            if (!trusted) throw new SecurityException("Untrusted origin");
            // The cap is 128 × 1024 = 131072 characters of request JSON.
            if (value == null || value.length() > 128 * 1024) {
                throw new IllegalArgumentException("Request too large");
            }

            // Missing keys or malformed JSON throw and produce ok false.
            JSONObject request = new JSONObject(value);
            String context = request.getString("context");
            // Only these two prefixes are accepted, and the full context string goes to the vault
            // with the data.
            if (!context.startsWith("fxw_credential:")
                && !context.startsWith("fxw_jw_session:")) {
                throw new SecurityException("Invalid context");
            }
            String action = request.getString("action");
            String data = request.getString("value");
            String output;
            if ("seal".equals(action)) output = vault.seal(data, context);
            else if ("open".equals(action)) output = vault.open(data, context);
            else throw new IllegalArgumentException("Invalid action");

            response.put("ok", true);
            response.put("value", output);
        } catch (Exception ignored) {
            // The WebView receives only a generic denial; no native detail is revealed.
            try {
                response.put("ok", false);
            } catch (Exception ignoredAgain) {
                // Putting a boolean under a fixed key does not fail in practice.
            }
        }
        // confirm is always called, so the page's prompt returns; returning true marks the prompt
        // as handled.
        result.confirm(response.toString());
        return true;
    }
}
