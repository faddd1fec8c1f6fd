/*
 * Registers the device's push token with the backend on a background thread. The token is
 * URL-encoded, filled with the device id into the API_PUSH_NOTIFICATION template, and fetched
 * through HttpUtil.get. The response, or null on failure, is only logged on the UI thread.
 */
package be.norvivo.eventapp.utils;

import android.os.AsyncTask;

import be.norvivo.eventapp.EnvironmentConstants;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import timber.log.Timber;

public class SendTokenTask extends AsyncTask<Void, Void, String> {

    private final String mDeviceId;
    private final String mToken;

    public SendTokenTask(final String deviceId, final String token) {
        mDeviceId = deviceId;
        mToken = token;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Encoding keeps characters such as ':' in the token from breaking the query string;
            // the device id is inserted unencoded.
            final String encodedToken = URLEncoder.encode(mToken, "UTF-8");
            final String url = String.format(EnvironmentConstants.API_PUSH_NOTIFICATION, mDeviceId, encodedToken);
            Timber.e("sending token url: %s", url);
            return HttpUtil.get(url);
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        Timber.e("send token response: %s", response);
    }
}
