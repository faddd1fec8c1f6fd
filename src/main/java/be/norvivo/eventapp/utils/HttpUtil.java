/*
 * Performs a blocking GET by reading the URL's stream and returns the body with its line breaks
 * dropped, since readLine strips them before the lines are joined. Any failure is logged to
 * Crashlytics and yields null.
 */
package be.norvivo.eventapp.utils;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class HttpUtil {

    public static String get(String url) {
        try {
            URL urlObject = new URL(url);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlObject.openStream()))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
            return null;
        }
    }
}
