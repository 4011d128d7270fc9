/*
 * Builds the notification on a single "push" channel, which is created before each post on Android
 * O and later. The current time in milliseconds, cast to int, serves as both the PendingIntent
 * request code and the notification id. Each message therefore gets its own notification and does
 * not replace the previous one. The title falls back to the app label when the data has none.
 */
package pl.quaderex.organizer.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.main.splash.InforSplashActivity;
import pl.quaderex.organizer.utils.Logger;

/**
 * Receives pushes. Each message becomes a notification whose tap opens InforSplashActivity with
 * the message data as extras, so the splash sees "category" with "news_id" or "url".
 */
public class PushNotificationService extends FirebaseMessagingService {

    private static final String TAG = PushNotificationService.class.getSimpleName();
    private static final String CHANNEL_ID = "push";
    private static final String TITLE = "title";
    private static final String BODY = "body";

    /**
     * Registers the device for messages sent to the given topic. The returned task is not awaited.
     */
    public static void subscribeToTopic(String topic) {
        Logger.i(TAG, "subscribeToTopic: " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Logger.i(TAG, "onMessageReceived: " + data);

        Intent intent = new Intent(this, InforSplashActivity.class);
        // If InforSplashActivity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every value is passed as a String extra under its own key, so the splash reads them with
        // getStringExtra.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // A request code of its own per message keeps the extras of earlier notifications intact.
        int id = (int) System.currentTimeMillis();
        // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with this same request code
        // still exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        String title = data.get(TITLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel that already exists does not
        // make a duplicate, so this can run for each message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_info_new)
                .setContentTitle(title != null ? title : appName)
                .setContentText(data.get(BODY))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posted under the same time-based id used as the request code.
        manager.notify(id, builder.build());
    }
}
