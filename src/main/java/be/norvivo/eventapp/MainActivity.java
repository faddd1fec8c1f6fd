/*
 * Hosts the web frontend in a WebView and links it to native code. The page calls sendMessage with
 * a JSON action, which is parsed on the JavaScript bridge thread and passed to handleWebAction on
 * the UI thread. The push token stored by TokenHelper is sent to the backend in three cases: on
 * creation, when the page sends "registerPush", and when the token-received broadcast arrives
 * while the receiver is registered. Back presses go to the page only after it has reported
 * "ready". The page answers through onBackButtonHandled, and a back press the page did not handle
 * closes the activity.
 */
package be.norvivo.eventapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import be.norvivo.eventapp.models.WebAction;
import be.norvivo.eventapp.utils.SendTokenTask;
import be.norvivo.eventapp.utils.TokenHelper;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.net.URLDecoder;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    private WebView mWebView;
    /**
     * Set only by the page's "ready" action; until then Back closes the activity instead of being
     * passed to the page.
     */
    private boolean mReady;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored, because calling equals on a null action
            // would throw.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Constants.EVENT_TOKEN_RECEIVED)) {
                sendPushToken();
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerReceiver();

        // Sends a token saved before this activity existed; if none is stored yet, the receiver
        // registered just above sends it once the messaging service broadcasts it.
        sendPushToken();

        mWebView = findViewById(R.id.webview);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The same bridge is exposed under two JavaScript names, each backed by its own
        // WebInterface instance but acting on the same activity.
        mWebView.addJavascriptInterface(new WebInterface(), "Android");
        mWebView.addJavascriptInterface(new WebInterface(), "AppNative");
        mWebView.loadUrl(EnvironmentConstants.WEB_URL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.EVENT_TOKEN_RECEIVED);
        registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so it
        // is caught to keep onDestroy from crashing.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // Is already unregistered
        }
    }

    private void sendPushToken() {
        if (TokenHelper.hasToken(this)) {
            // Uses the device's ANDROID_ID as the id; the request runs asynchronously and its
            // result is only logged.
            new SendTokenTask(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                    TokenHelper.getToken(this)).execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (mReady) {
            // The page is expected to reply through onBackButtonHandled, which decides whether the
            // activity finishes.
            mWebView.loadUrl("javascript:app.native.back()");
        } else {
            finish();
        }
    }

    private void handleWebAction(final WebAction action) {
        if (action.getMethod() == null) {
            return;
        }
        // Method names other than the three below fall through and are ignored.
        switch (action.getMethod()) {
            case "registerPush":
                sendPushToken();
                break;
            case "ready":
                mReady = true;
                break;
            case "inapp":
                try {
                    // The url arrives percent-encoded and is decoded once. Any failure, such as a
                    // null url or no app able to open it, is logged and shown as a toast.
                    final String urlDecoded = URLDecoder.decode(action.getUrl(), "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDecoded));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared and the BROWSABLE category added, the
                    // intent is resolved from its URI alone.
                    i.setComponent(null);
                    i.setSelector(null);
                    startActivity(i);
                } catch (Throwable t) {
                    Crashlytics.logException(t);
                    Toast.makeText(MainActivity.this, R.string.basic_error, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public class WebInterface {

        @JavascriptInterface
        public void sendMessage(final String message) {
            Timber.e("send message received %s", message);
            // Null, empty and literal "undefined" messages are dropped before any JSON parsing.
            if (message == null || message.isEmpty() || message.equals("undefined")) {
                return;
            }

            try {
                final WebAction action = new Gson().fromJson(message, WebAction.class);
                Timber.e("method: %s [json: %s]", action.getMethod(), message);
                // Bridge methods run off the UI thread, so posting to the WebView moves the
                // WebView and startActivity calls onto the UI thread.
                mWebView.post(() -> handleWebAction(action));

            } catch (Throwable t) {
                Timber.e(t, "error while parsing json");
                Crashlytics.logException(t);
            }
        }

        @JavascriptInterface
        public void onBackButtonHandled(final boolean wasHandled) {
            Timber.e("on back button, %s", wasHandled);
            // The page reported that it did not use the back press, so the activity closes as a
            // normal Back would.
            if (!wasHandled) {
                MainActivity.this.finish();
            }
        }
    }
}
