/*
 * Turns an incoming Firebase Cloud Messaging message into an Android notification.
 * onMessageReceived sets up one NotificationCompat builder with icons, the app name as title and
 * message text. It posts the notification only when the message has a notification payload, so a
 * data-only message sets text but shows nothing. Tapping the posted notification opens
 * IndexActivity with an isFCM flag.
 */
package com.elsatro.bpmmsg.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elsatro.bpmmsg.IndexActivity;
import com.elsatro.bpmmsg.R;

public class FCMMessageService extends FirebaseMessagingService {
    /**
     * Passed to the builder as its channel id; on Android 8 and later it is replaced by the
     * fallback channel set below.
     */
    private String group = "NewLysERP";
    SharedPreferences preference;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        preference = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), group);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("fcm_fallback_notification_channel");
        }

        int icon = R.drawable.notifi_icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
        notificationBuilder.setSmallIcon(icon).setLargeIcon(largeIcon).setContentTitle(getString(R.string.app_name)).setStyle(bigTextStyle).setAutoCancel(true);

        if (remoteMessage.getData().size() > 0) {
            // Shows the data map's toString form, for example {key=value}; a notification body set
            // later overwrites it.
            notificationBuilder.setContentText(remoteMessage.getData().toString());
        }

        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String title = notification.getTitle();
            String body = notification.getBody();
            // A notification with no body still gets fixed placeholder text, so the notification
            // text and the log call below never receive null.
            if (body == null) {
                body = "空白訊息";
            }


            notificationBuilder.setContentText(body);

            Log.d("msg  body = ", body);
            Log.d("msg  title = ", String.valueOf(title));

            Intent resultIntent = new Intent(getApplicationContext(), IndexActivity.class);

            resultIntent.putExtra("isFCM", true);

            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the tap
            // always delivers the extra set here.
            PendingIntent resultPendingIntent = PendingIntent.getActivities(
                    getApplicationContext(),
                    0,
                    new Intent[]{resultIntent},
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            notificationBuilder.setContentIntent(resultPendingIntent);// Set the intent that will fire when the user taps the notification

            // The fixed id 0 makes each new message replace the previously shown notification
            // instead of adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }


}
