/*
 * Runs the start-up version check against the scripted back end. One test lets it pass and
 * inspects the request, and the other raises the minimum above the app's code so the splash stops
 * at the update message and starts nothing.
 */
package com.oblemex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import support.AppTest;

/**
 * The start-up version check (5000): SplashActivity sends it through ApiClient and HttpRequest to
 * the back end, reads the answer with VersionInfoResponse and compares it with the app's version
 * code (620 in the manifest).
 */
public class VersionCheckTest extends AppTest {

    @Test
    public void aVersionTheBackEndAcceptsGoesOn() {
        MainActivity main = startApp();
        assertTrue(main.findViewById(com.oblemex.tstarcs.R.id.headerLogin).isShown());
        JSONObject check = Backend.requests().stream()
                .filter(r -> r.optString("path").endsWith("/appVersionInfo")).findFirst().get();
        // The check carries osType "1", the same key under which the next test edits the back
        // end's versions state.
        assertEquals("1", check.optJSONObject("params").optString("osType"));
    }

    @Test
    public void aVersionBelowTheMinimumMustUpdate() throws Exception {
        // 700 is above the app's code of 620, so the check must demand an update.
        Backend.state().getJSONObject("versions").getJSONObject("1").put("minVerCode", 700);
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        waitUntil(() -> "請更新至最新版本以使用完整功能。".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static String message(AlertDialog dialog) {
        // Returns null while there is no alert or no message view yet, so the wait keeps polling
        // instead of throwing.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }
}
