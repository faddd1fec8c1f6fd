/*
 * Handles Firebase Cloud Messaging callbacks. A data message carrying both "title" and "message"
 * keys becomes a system notification that opens MainActivity when tapped. A new registration token
 * is stored through TokenHelper and announced with the token-received broadcast, which
 * MainActivity listens for so it can send the token to the backend.
 */
package be.norvivo.eventapp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import be.norvivo.eventapp.Constants;
import be.norvivo.eventapp.MainActivity;
import be.norvivo.eventapp.R;
import be.norvivo.eventapp.utils.TokenHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.log.Timber;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String DEFAULT_CHANNEL = "default";
    private static final int REQUEST_CODE = 22;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        final Map<String, String> data = message.getData();
        if (data == null) {
            return;
        }

        // Messages missing either key show nothing. A message key that is present but null or
        // empty still yields a title-only notification.
        if (data.containsKey("title") && data.containsKey("message")) {
            showNotification(data.get("title"), data.get("message"));
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.e("FCM token: %s", token);
        TokenHelper.save(this, token);
        // Only receivers registered at this moment hear the broadcast; otherwise MainActivity
        // picks up the saved token on its next creation.
        sendBroadcast(new Intent(Constants.EVENT_TOKEN_RECEIVED));
    }

    private void showNotification(String title, String message) {

        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // Notification channels exist only from Android O, and the channel is created before the
        // builder refers to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Push notifications for this app.");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, DEFAULT_CHANNEL)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notif_icon);
        if (message != null && !message.isEmpty()) {
            nb.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            nb.setContentText(message);
        }
        // The fixed request code and FLAG_UPDATE_CURRENT make every notification reuse one
        // PendingIntent.
        nb.setContentIntent(PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        nb.setAutoCancel(true);

        final Notification notification = nb.build();
        notification.defaults = Notification.DEFAULT_ALL;
        // Because the id is always 0, each new notification replaces the previous one instead of
        // stacking.
        manager.notify(0, notification);
    }
}
