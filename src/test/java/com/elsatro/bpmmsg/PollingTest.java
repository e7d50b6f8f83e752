/*
 * Robolectric tests of the background side: the alarm chain that starts polling and
 * NotificationCenterService turning server messages into notifications or a dialog by style. They
 * also cover night hours, the screen-on option, download and relogin notices, DialogActivity
 * itself and the boot receiver. Every test starts signed in as jay with night hours off and the
 * default notification sound registered. Services are started by hand from the intents their
 * alarms carry. The threads a poll starts are followed with await on notifications, started
 * activities or the fake server's read flags.
 */
package com.elsatro.bpmmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

/**
 * DeviceService replaces Robolectric's Service shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PollingTest.DeviceService.class)
public class PollingTest extends ServerTestBase {

    /** As on a device, startForeground with id 0 posts nothing (Robolectric's shadow would post it). */
    @Implements(Service.class)
    public static class DeviceService extends ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            // Any other id still goes through the normal shadow behaviour.
            if (id != 0) super.startForeground(id, notification);
        }
    }

    private ShadowApplication app;
    private NotificationManager notifications;

    @Before
    public void signInWithASound() {
        signIn("jay", "1234");
        // Night hours off, so every poll may show its message unless a test turns them on.
        prefs.edit().putBoolean("notification_night", false).commit();
        app = shadowOf(RuntimeEnvironment.getApplication());
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers the default notification sound as a 500 ms clip with ShadowMediaPlayer, so
        // playing it during a poll finds a known data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets the given class, and the first match
     * wins. fail throws, so the trailing return is never reached.
     */
    private ScheduledAlarm alarm(Class<?> target) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(target.getName())) return alarm;
        }
        fail("no alarm for " + target.getSimpleName());
        return null;
    }

    private Intent alarmFor(Class<?> target) {
        return shadowOf(alarm(target).operation).getSavedIntent();
    }

    @SuppressWarnings("unchecked")
    private static void run(Intent intent) throws Exception {
        // The unchecked cast assumes the intent targets a Service subclass. create then
        // startCommand(0, 1) runs onCreate and one start with flags 0 and start id 1.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private void poll() throws Exception {
        // One poll, started directly without an alarm.
        run(new Intent(context, NotificationCenterService.class));
    }

    private Notification awaitNotification() throws Exception {
        // Waits until the poll's thread posts something, then returns the first notification.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void alarmsPollTheServerAndTheMessageIsNotifiedAndMarkedRead() throws Exception {
        // Walks the chain: DelayAlarmService schedules SchduleAlarmService, and running that
        // schedules NotificationCenterService, whose run polls.
        Robolectric.buildService(DelayAlarmService.class).create().startCommand(0, 1);
        run(alarmFor(SchduleAlarmService.class));
        run(alarmFor(NotificationCenterService.class));
        Notification notification = awaitNotification();

        assertEquals("簽核通知", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("請假單 1001 待您簽核|請盡快處理", text(notification));
        // One poll notifies and marks read only the first message; the second stays unread for the
        // next poll.
        assertTrue(server.messages.get(0).read);
        assertFalse(server.messages.get(1).read);
        // The default style opens no dialog activity.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void tappingTheNotificationOpensItsPageWithALoginKey() throws Exception {
        poll();
        // Sending the content intent gets a login key in the background, then opens the browser.
        awaitNotification().contentIntent.send();
        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = app.getNextStartedActivity()) != null);

        String key = server.loginKeys.keySet().iterator().next();
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertEquals(serverUrl + "/form.aspx?id=1001&_loginkey=" + key, browser[0].getDataString());
    }

    @Test
    public void dialogStyleOpensTheMessageDialogAndBothStyleAlsoNotifies() throws Exception {
        prefs.edit().putInt("notification_style", 1).commit();
        poll();
        Intent[] dialog = new Intent[1];
        await(() -> (dialog[0] = app.getNextStartedActivity()) != null);
        assertEquals(DialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        // The Message extra joins title, text, cancel label, open label and page path, with :;: as
        // the separator. Style 1 posts no notification.
        assertEquals("簽核通知:;:請假單 1001 待您簽核|請盡快處理:;:稍後:;:開啟:;:form.aspx?id=1001", dialog[0].getStringExtra("Message"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        prefs.edit().putInt("notification_style", 2).commit();
        // Style 2 both notifies and opens the dialog; this second poll gets the second message.
        poll();
        assertEquals("本週五系統維護", text(awaitNotification()));
        await(() -> app.getNextStartedActivity() != null);
    }

    @Test
    public void nothingIsShownInTheNightInterval() throws Exception {
        prefs.edit().putBoolean("notification_night", true).commit();
        poll();
        // Night hours are on but the night flag is not yet set. The first poll still notifies and
        // schedules the start and end receivers' alarms.
        awaitNotification();
        notifications.cancelAll();

        // Delivering the start alarm's intent sets the night flag, so the next poll marks its
        // message read without notifying.
        context.sendBroadcast(alarmFor(StartAlarmReceiver.class));
        await(() -> prefs.getBoolean("night_intervel_flag", false));
        poll();
        await(() -> server.messages.get(1).read);
        Thread.sleep(300); // the poll's thread decides right after marking the message read
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        context.sendBroadcast(alarmFor(EndAlarmReceiver.class));
        // The end alarm clears the flag again.
        await(() -> !prefs.getBoolean("night_intervel_flag", true));
    }

    @Test
    public void quietHoursFromAWholeHourToMidnightEndAtTheComingMidnight() throws Exception {
        prefs.edit().putBoolean("notification_night", true).putInt("nightdialog_start_hour", 23).putInt("nightdialog_start_minute", 0)
                .putInt("nightdialog_finish_hour", 0).putInt("nightdialog_finish_minute", 0).commit();
        poll();
        // With start 23:00 and finish 00:00, the end alarm must be set for the coming midnight,
        // later than now, not the midnight already past.
        assertTrue(alarm(EndAlarmReceiver.class).getTriggerAtMs() > System.currentTimeMillis());
        awaitNotification(); // the poll's thread is done before the server stops
    }

    @Test
    public void screenOnOptionWakesTheScreenForAWhileOnly() throws Exception {
        prefs.edit().putBoolean("notification_notdisplay", true).commit();
        // With the screen reported off and the screen-on option set, the poll takes a wake lock,
        // and a minute of main-looper time releases it.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        poll();
        awaitNotification();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void downloadAndReloginAnswersAreNotified() throws Exception {
        server.minAppVersion = 4;
        poll();
        Notification download = awaitNotification();
        // With minimum version 4, the poll posts a download notice that opens the APK URL.
        assertEquals(context.getString(R.string.download_messages), text(download));
        assertEquals(serverUrl + "/download/bpmmsg.apk", shadowOf(download.contentIntent).getSavedIntent().getDataString());

        notifications.cancelAll();
        server.minAppVersion = 3;
        // Back to version 3 but with a wrong stored password, the notice now asks to sign in again
        // and opens LoginActivity.
        prefs.edit().putString("login_password", "changed").commit();
        poll();
        Notification relogin = awaitNotification();
        assertEquals("帳號或密碼已變更，請重新登入", text(relogin));
        assertEquals(LoginActivity.class.getName(), shadowOf(relogin.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private ActivityController<DialogActivity> openDialog(String message) {
        // Builds the extras DialogActivity reads: server, company, account, password, password key
        // and the :;:-separated message.
        Intent intent = new Intent(context, DialogActivity.class).putExtra("strServer", serverUrl).putExtra("vstrCompID", "A000")
                .putExtra("strUserLogin", "jay").putExtra("strUserPwd", "1234").putExtra("strPwdKey", "C8763")
                .putExtra("Message", message);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    @Test
    public void messageDialogShowsTheMessageAndOpensItsPage() throws Exception {
        DialogActivity activity = openDialog("簽核通知:;:第一行|第二行:;:稍後:;:開啟:;:form.aspx?id=1001").get();
        assertNotEquals(0, shadowOf(notifications).getNotification(1).icon); // the device's small icon
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("簽核通知", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // A | in the text becomes a line break in the dialog.
        assertEquals("第一行\n第二行", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        assertEquals("稍後", ((Button) dialog.findViewById(R.id.dialog_button_cancel)).getText().toString());

        Button open = dialog.findViewById(R.id.dialog_button_ok);
        assertEquals("開啟", open.getText().toString());
        open.performClick();
        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(browser[0].getDataString().startsWith(serverUrl + "/form.aspx?id=1001&_loginkey="));
        // Opening the page also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogClosesOnCloseAndWithoutExtras() {
        DialogActivity activity = openDialog("T:;:m:;:關閉:;:開啟:;:p.aspx").get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Closing starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without extras the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(DialogActivity.class).setup().get().isFinishing());

        ActivityController<DialogActivity> rotated = openDialog("T:;:m:;:關閉:;:開啟:;:p.aspx");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        rotated.recreate();
        // Recreating shows a new dialog rather than keeping the old one.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_cancel).performClick();
    }

    @Test
    public void bootFollowsAutoLoginResetsStopAndStartsPolling() throws Exception {
        // With auto-login on and a one-hour stop stored, boot signs in again, clears the stop and
        // starts DelayAlarmService.
        prefs.edit().putBoolean("login_autologin", true).putBoolean("login_success", false)
                .putLong("notification_stop", 3600000).putString("notification_stop_changword", "x").commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        await(() -> prefs.getBoolean("login_success", false));

        assertEquals(0, prefs.getLong("notification_stop", -1));
        assertEquals("無", prefs.getString("notification_stop_changword", ""));
        assertEquals(DelayAlarmService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("login_autologin", false).commit();
        // With auto-login off, boot leaves the account signed out and starts no service.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        await(() -> !prefs.getBoolean("login_success", true));
        assertNull(app.getNextStartedService());
    }
}
