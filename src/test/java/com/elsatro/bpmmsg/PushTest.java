/*
 * Robolectric tests that push intents through FCMMessageService. The stub FirebaseMessagingService
 * passes an intent with the MESSAGING_EVENT action to onMessageReceived, and each test then reads
 * the notification posted under id 0 from the shadow NotificationManager. The DeviceLog shadow is
 * installed for the whole class, so a Log.d call with a null message anywhere in the service fails
 * the test.
 */
package com.elsatro.bpmmsg;

import static com.elsatro.bpmmsg.ServerTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsatro.bpmmsg.FCM.FCMMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.DeviceLog.class)
public class PushTest {
    /** As on a device, a null log message throws. */
    @Implements(Log.class)
    public static class DeviceLog extends ShadowLog {
        @Implementation
        protected static int d(String tag, String msg) {
            if (msg == null) throw new NullPointerException("println needs a message");
            return ShadowLog.d(tag, msg);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification deliver(Intent push) {
        // startCommand(0, 1) calls onStartCommand with flags 0 and startId 1. Without the action
        // set here, the stub would skip onMessageReceived.
        Robolectric.buildService(FCMMessageService.class, push.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        // The tests depend on the service posting under id 0. Each delivery replaces the previous
        // notification with that id, so consecutive calls read the latest one.
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void pushMessageIsNotifiedAndItsTapOpensHome() {
        Notification notification = deliver(new Intent().putExtra("notification.title", "BPM").putExtra("notification.body", "您有一張待簽核表單"));

        // The push title is "BPM", yet the expected title is the app name.
        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有一張待簽核表單", text(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(IndexActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isFCM", false));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void pushWithoutBodyOrTitleIsShownAndDataOnlyShowsNothing() {
        // With only a title, the shown text falls back to a fixed string. With only a body, that
        // body is shown.
        assertEquals("空白訊息", text(deliver(new Intent().putExtra("notification.title", "BPM"))));
        assertEquals("無標題", text(deliver(new Intent().putExtra("notification.body", "無標題"))));

        // Earlier deliveries left id 0 posted, so this clear is needed for the emptiness check
        // below to mean anything.
        notifications.cancelAll();
        // This gives a RemoteMessage with data but a null notification.
        deliver(new Intent().putExtra("form", "1001"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
