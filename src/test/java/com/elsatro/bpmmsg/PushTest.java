package com.elsatro.bpmmsg;

import static com.elsatro.bpmmsg.ServerTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elsatro.bpmmsg.FCM.FCMMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification deliver(Intent push) {
        Robolectric.buildService(FCMMessageService.class, push.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void pushMessageIsNotifiedAndItsTapOpensHome() {
        Notification notification = deliver(new Intent().putExtra("notification.title", "BPM").putExtra("notification.body", "您有一張待簽核表單"));

        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有一張待簽核表單", text(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(IndexActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isFCM", false));
    }

    @Test
    public void pushWithoutBodyShowsBlankMessageAndDataOnlyShowsNothing() {
        assertEquals("空白訊息", text(deliver(new Intent().putExtra("notification.title", "BPM"))));

        notifications.cancelAll();
        deliver(new Intent().putExtra("form", "1001"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
