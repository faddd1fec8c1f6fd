/*
 * Tests push messaging inside the JVM: registering the token with the backend, the HttpUtil GET
 * helper, and notifications built from data messages. An https handler installed once for the
 * class records each requested URL in BACKEND_REQUESTS and answers "ok", so a test reads back
 * exactly which registration request was made. The token test expects the same request from each
 * of three paths: a new token reaching AppFirebaseMessagingService, a "registerPush" message from
 * the page, and a new MainActivity once a token is stored. receive() hands a data map to a fresh
 * service and returns what the NotificationManager has posted.
 */
package be.norvivo.eventapp.fcm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import be.norvivo.eventapp.MainActivity;
import be.norvivo.eventapp.R;
import be.norvivo.eventapp.utils.HttpUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Static because the handler that fills it is set for the whole JVM; the blocking queue lets a
     * test wait for a request sent from another thread.
     */
    private static final BlockingQueue<URL> BACKEND_REQUESTS = new LinkedBlockingQueue<>();

    /** The backend host cannot be reached here: https requests are recorded and answered on this machine. */
    @BeforeClass
    public static void answerForBackend() {
        // The factory can be set only once per JVM, so it is installed in @BeforeClass; returning
        // null for other protocols keeps the default handlers, so the plain http request in the
        // HttpUtil test still reaches the local server.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        // A request is recorded when its response body is read, not when it
                        // connects.
                        BACKEND_REQUESTS.add(url);
                        return new ByteArrayInputStream("ok".getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    private static void assertTokenSent() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        // device-1 comes from ANDROID_ID and the colon in abc:def is sent as %3A; String.valueOf
        // turns a timed-out null into "null", so a missing request fails as a mismatch.
        assertEquals("https://backend.example/api/register?deviceType=android&id=device-1&token=abc%3Adef",
                String.valueOf(BACKEND_REQUESTS.poll(10, TimeUnit.SECONDS)));
    }

    @Test
    public void newTokenIsStoredAndSentToTheBackend() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // No token stored yet: starting sends nothing, so the first request holds the new token.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("abc:def");
        assertTokenSent();

        WebView webView = activity.findViewById(R.id.webview);
        ((MainActivity.WebInterface) shadowOf(webView).getJavascriptInterface("Android"))
                .sendMessage("{\"method\":\"registerPush\"}");
        assertTokenSent();

        // With a token now stored, starting another activity sends it again, unlike the first
        // start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTokenSent();
    }

    @Test
    public void httpGetJoinsTheBodyLinesOrReturnsNull() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first\nsecond\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The two lines come back joined with no separator, so line breaks are dropped.
            assertEquals("firstsecond", HttpUtil.get("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        } finally {
            server.stop(0);
        }
        // A malformed URL gives null rather than an exception.
        assertNull(HttpUtil.get("not a url"));
    }

    /**
     * Arguments alternate key and value; an odd count runs past the end of the array.
     */
    private static List<Notification> receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void dataMessageShowsNotificationThatOpensTheApp() {
        // The expanded text repeats the message, tapping cancels the notification, and the tap
        // opens MainActivity.
        Notification notification = receive("title", "Doors open", "message", "Welcome at the event").get(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("Doors open", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Welcome at the event", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Welcome at the event",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void incompleteDataShowsNothingAndEmptyMessageShowsTitleOnly() {
        // Without a "message" key nothing is posted; an empty one still posts, with a title and no
        // text.
        assertTrue(receive("title", "Doors open").isEmpty());

        Notification notification = receive("title", "Doors open", "message", "").get(0);
        assertEquals("Doors open", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
