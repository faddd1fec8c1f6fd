/*
 * Follows the launch path from the package's launcher intent through SplashActivity to
 * MainActivity, moving the main looper's clock by hand to test the delay between them. launch()
 * checks that the launcher intent names SplashActivity and starts the splash with it. One test
 * times the hand-over and inspects the MainActivity built from the started intent; the other
 * checks that a pause and resume hands over at once and only once.
 */
package be.norvivo.eventapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<SplashActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the launcher activity from the manifest, so a wrong or missing entry fails here.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void launchOpensMainActivityWithThePageAfterOneSecond() {
        SplashActivity splash = launch().get();
        // Starting the activity moves the looper's clock a few milliseconds on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        // A few milliseconds plus 900 is still under one second, so nothing has started yet; the
        // next 100 milliseconds pass the mark.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the very intent the splash started, so whatever that intent carries reaches
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(EnvironmentConstants.WEB_URL, page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(page.getJavascriptInterface("Android") instanceof MainActivity.WebInterface);
        assertTrue(page.getJavascriptInterface("AppNative") instanceof MainActivity.WebInterface);
    }

    @Test
    public void pausedAndResumedOpensMainActivityAtOnceAndOnlyOnce() {
        // Pause and resume happen before any looper time passes, and the start is expected
        // straight after the resume.
        SplashActivity splash = launch().pause().resume().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A full second later the delayed start must not fire a second time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
