package com.lanrinia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SecretChromeClientTest extends AppTestCase {
    private static final String PAGE = "https://localhost/";
    private static final String ALICE = "fxw_credential:alice";

    /** The page's prompt(message, value): the answer that the chrome client confirms. */
    private String prompt(String origin, String message, String value) {
        JsPromptResult result = new JsPromptResult(answered -> {});
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, origin, message, value, result));
        return result.getStringResult();
    }

    private JSONObject vault(String origin, String context, String action, String value) throws Exception {
        String request = new JSONObject().put("context", context).put("action", action).put("value", value).toString();
        return new JSONObject(prompt(origin, "fxw-secret-v1", request));
    }

    @Test
    public void sealThenOpenGivesTheValueBack() throws Exception {
        String sealed = vault(PAGE, ALICE, "seal", "s3cret").getString("value");
        assertNotEquals(sealed, vault(PAGE, ALICE, "seal", "s3cret").getString("value"));
        assertFalse(sealed.contains("s3cret"));
        JSONObject opened = vault(PAGE, ALICE, "open", sealed);
        assertTrue(opened.getBoolean("ok"));
        assertEquals("s3cret", opened.getString("value"));
        assertEquals("s3cret", vault(PAGE, "fxw_jw_session:alice", "open",
            vault(PAGE, "fxw_jw_session:alice", "seal", "s3cret").getString("value")).getString("value"));
    }

    @Test
    public void refusesWhatDoesNotOpenOrIsNotAllowed() throws Exception {
        String sealed = vault(PAGE, ALICE, "seal", "s3cret").getString("value");
        String tampered = sealed.substring(0, 20) + (sealed.charAt(20) == 'A' ? 'B' : 'A') + sealed.substring(21);
        String[][] refused = {
            {PAGE, "fxw_credential:bob", "open", sealed},
            {PAGE, ALICE, "open", tampered},
            {PAGE, ALICE, "open", "not base64!"},
            {"http://localhost/", ALICE, "seal", "x"},
            {"https://evil.example/", ALICE, "seal", "x"},
            {"https://localhost:8443/", ALICE, "seal", "x"},
            {PAGE, "other:alice", "seal", "x"},
            {PAGE, ALICE, "erase", "x"},
        };
        for (String[] request : refused) {
            assertEquals(String.join(" ", request), "{\"ok\":false}",
                vault(request[0], request[1], request[2], request[3]).toString());
        }
        assertEquals("{\"ok\":false}", vault(PAGE, ALICE, "seal", "a".repeat(128 * 1024)).toString());
    }

    @Test
    public void otherPromptsGoToCapacitor() {
        prompt(PAGE, "Your name?", "");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
