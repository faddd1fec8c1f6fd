/*
 * Drives MainActivity under Robolectric by acting as its web page: each test gets the bridge the
 * WebView registered under "Android" or "AppNative", calls it as the page would and drains the
 * main looper, then checks started intents, toasts, the log and whether the activity finishes. The
 * tests use both names in turn, so the two are expected to act alike.
 */
package be.norvivo.eventapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    /** Plays the page: calls the bridge that the WebView holds under the given name. */
    private MainActivity.WebInterface bridge(String name) {
        return (MainActivity.WebInterface) shadowOf(webView).getJavascriptInterface(name);
    }

    private void send(String name, String message) {
        bridge(name).sendMessage(message);
        // Runs every task queued on the main looper, so any work the bridge hands to the main
        // thread is done before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void inappOpensDecodedUrlInBrowserOrShowsError() {
        send("Android", "{\"method\":\"inapp\",\"url\":\"https%3A%2F%2Fexample.org%2Fa%3Fb%3Dc\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected text shows the percent-encoded url is decoded once; with no component or
        // selector set, the system is left to pick the browser.
        assertEquals("https://example.org/a?b=c", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(view.getComponent());
        assertNull(view.getSelector());

        // %zz is not a valid escape, so decoding fails: nothing may start, and the basic_error
        // toast shows instead.
        send("AppNative", "{\"method\":\"inapp\",\"url\":\"%zz\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.basic_error), ShadowToast.getTextOfLatestToast());
        // Crash reporting, started by ViasEventApp, logged the failure.
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void ignoresEmptyMalformedAndUnknownMessages() {
        // Each of these must be dropped quietly: no intent, no toast, and the activity keeps
        // running.
        for (String message : new String[] {null, "", "undefined", "not json", "{\"method\":\"unknown\"}"}) {
            send("Android", message);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesUntilReadyThenAsksThePage() {
        // A separate activity that never got "ready" closes straight away on back.
        MainActivity notReady = Robolectric.buildActivity(MainActivity.class).setup().get();
        notReady.onBackPressed();
        assertTrue(notReady.isFinishing());

        // Once the page reports ready, back is handed to the page as a javascript: url, and its
        // answer through onBackButtonHandled decides: true keeps the activity, false finishes it.
        send("AppNative", "{\"method\":\"ready\"}");
        activity.onBackPressed();
        assertEquals("javascript:app.native.back()", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        bridge("Android").onBackButtonHandled(true);
        assertFalse(activity.isFinishing());
        bridge("Android").onBackButtonHandled(false);
        assertTrue(activity.isFinishing());
    }
}
