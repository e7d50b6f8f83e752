/*
 * Robolectric tests of the notification settings screen and its night-hours dialog. Choices made
 * through list dialogs, checkboxes, the ringtone picker and time pickers are checked in three
 * places. Those are the screen, shared preferences and the settings line the fake server stores
 * for jay's device, read back through savedSetting. nowAt fixes the local clock by switching the
 * default time zone, so the stored night delays can be checked in minutes.
 */
package com.elsatro.bpmmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.TimeZone;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest extends ServerTestBase {

    /**
     * Signs in with password 1234 before opening the screen; the account decides how the fake
     * server answers a save.
     */
    private NotificationSettingActivity open(String account) {
        signIn(account, "1234");
        return Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
    }

    /**
     * Always reads jay's line, whatever account the test opened the screen with.
     */
    private String[] savedSetting() {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        return server.settings.get("A000/jay/" + token).split(",");
    }

    /**
     * Index into the most recently shown list dialog, counting from 0.
     */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void changedSettingIsStoredOnlyOnceTheServerAcceptsIt() throws Exception {
        NotificationSettingActivity screen = open("jay");
        screen.findViewById(R.id.cb_notification_viber).performClick();
        screen.findViewById(R.id.cb_notification_remind).performClick();
        // Settings reach preferences only after the server accepts the save, so the remind key
        // appearing marks the end of the round trip.
        await(() -> prefs.contains("notification_remind"));

        assertFalse(prefs.getBoolean("notification_remind", true));
        assertFalse(prefs.getBoolean("notification_viber", true));
        // Field 2 carries remind and field 6 vibration, both off now.
        assertEquals("0", savedSetting()[2]);
        assertEquals("0", savedSetting()[6]);
        screen.findViewById(R.id.btn_notification_setting_icon).performClick();
        await(screen::isFinishing);
    }

    @Test
    public void refusedSaveShowsTheServersErrorAndKeepsTheScreenOpen() throws Exception {
        // ghost has no account on the fake server, so the save is refused with its not-found
        // message.
        NotificationSettingActivity screen = open("ghost");
        screen.findViewById(R.id.btn_notification_setting_icon).performClick();
        await(() -> "帳號不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertFalse(prefs.contains("notification_remind"));
    }

    @Test
    public void stopReceivingShowsTheLabelSendsTheCodeAndStoresTheInterval() throws Exception {
        NotificationSettingActivity screen = open("jay");
        screen.findViewById(R.id.btn_notification_stop).performClick();
        choose(1);
        assertEquals(screen.getString(R.string.stop2hr), text(screen, R.id.txt_notification_stop_changword));
        // Item 1 is two hours: 2 × 3,600,000 = 7,200,000 ms is stored, with label stop2hr and code
        // 2 in field 3.
        await(() -> prefs.getLong("notification_stop", 0) == 2 * 3600000);
        assertEquals(screen.getString(R.string.stop2hr), prefs.getString("notification_stop_changword", ""));
        assertEquals("2", savedSetting()[3]);

        screen.findViewById(R.id.btn_notification_stop).performClick();
        choose(2);
        await(() -> prefs.getString("notification_stop_changword", "").equals(screen.getString(R.string.stopto8hr)));
        long untilEight = prefs.getLong("notification_stop", 0);
        // Item 2 stops until eight o'clock, so the stored delay depends on the time now but stays
        // between zero and a day. Its code is 3.
        assertTrue(untilEight > 0 && untilEight <= 24 * 3600000);
        assertEquals("3", savedSetting()[3]);

        screen.findViewById(R.id.btn_notification_stop).performClick();
        choose(3);
        // Item 3 turns stopping off: delay 0 and the label 無.
        await(() -> prefs.getLong("notification_stop", -1) == 0);
        assertEquals("無", prefs.getString("notification_stop_changword", ""));
    }

    @Test
    public void notificationStyleIsStoredAndShown() {
        NotificationSettingActivity screen = open("jay");
        screen.findViewById(R.id.btn_notification_style).performClick();
        choose(2);

        // The style is stored as the chosen item index, together with the label shown on screen.
        assertEquals(2, prefs.getInt("notification_style", 0));
        assertEquals(screen.getString(R.string.style_notify_statusbardialog), prefs.getString("notification_style_changword", ""));
        assertEquals(screen.getString(R.string.style_notify_statusbardialog), text(screen, R.id.txt_notification_style_changword));
    }

    @Test
    public void pickedRingtoneIsShownAndKeptAtTheNextSave() throws Exception {
        NotificationSettingActivity screen = open("jay");
        screen.findViewById(R.id.btn_notification_ringtone).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri picked = Settings.System.DEFAULT_ALARM_ALERT_URI;
        // Registers the URI with ShadowMediaPlayer as a 500 ms clip, so anything that prepares it
        // finds a known data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, picked), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The expected title is read through RingtoneManager, so the check does not hard-code the
        // shadow's title text.
        String title = RingtoneManager.getRingtone(screen, picked).getTitle(screen);
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(title, text(screen, R.id.txt_notification_ringtone_changword));

        // Toggling the night checkbox triggers a save, which must carry the picked ringtone in
        // field 5.
        screen.findViewById(R.id.cb_notification_night).performClick();
        await(() -> prefs.contains("notification_ringtone_uri"));
        assertEquals(picked.toString(), prefs.getString("notification_ringtone_uri", ""));
        assertEquals(title, prefs.getString("notification_ringtone_changword", ""));
        assertEquals(picked.toString(), savedSetting()[5]);
    }

    @Test
    public void channelButtonOpensTheChannelsSystemSettings() {
        NotificationSettingActivity screen = open("jay");
        // The channel extras name the FCM fallback channel of this app's package.
        screen.findViewById(R.id.save_btn).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();

        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("fcm_fallback_notification_channel", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals("com.elsatro.bpmmsg", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Sets and confirms the latest time picker; idling the main looper lets its listener update
     * the views and preferences.
     */
    private static void pick(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightHoursArePickedShownInBothScreensAndStored() {
        NotificationSettingActivity screen = open("jay");
        screen.findViewById(R.id.btn_notification_night).performClick();
        assertEquals(NightDialogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ActivityController<NightDialogActivity> controller = Robolectric.buildActivity(NightDialogActivity.class).setup();
        NightDialogActivity night = controller.get();
        // A fresh install shows 23:00 as the start.
        assertEquals("23:00", text(night, R.id.txt_nightdialog_starttime_changword));

        night.findViewById(R.id.btn_night_starttime).performClick();
        pick(22, 30);
        night.findViewById(R.id.btn_night_finishtime).performClick();
        pick(7, 5);

        assertEquals("22:30", text(night, R.id.txt_nightdialog_starttime_changword));
        assertEquals("07:05", text(night, R.id.txt_nightdialog_finishtime_changword));
        assertEquals("22:30", text(screen, R.id.txt_notification_night_starttime_changword));
        assertEquals("07:05", text(screen, R.id.txt_notification_night_finishtime_changword));
        assertEquals("22:30", prefs.getString("nightdialog_startTime", ""));
        assertEquals(22, prefs.getInt("nightdialog_start_hour", 0));
        assertEquals(5, prefs.getInt("nightdialog_finish_minute", 0));
        // Millisecond delays are not written while the dialog is open; they appear only once it is
        // destroyed.
        assertFalse(prefs.contains("nightdialog_startTimemillis"));

        controller.pause().stop().destroy();
        assertTrue(prefs.contains("nightdialog_startTimemillis"));
        assertTrue(prefs.contains("nightdialog_finishTimemillis"));
    }

    /** Sets the default time zone so that the local time is now hour:minute. */
    private static void nowAt(int hour, int minute) {
        // Minutes since midnight UTC, from 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset between the wanted minute and the UTC minute, folded into -720..719. Example:
        // at UTC 02:00 (120) with 10:30 (630) wanted, 630 - 120 + 720 = 1230, and minus 720 gives
        // 510, that is GMT+08:30. At UTC 20:00 (1200), 630 - 1200 + 720 = 150, and minus 720 gives
        // -570, that is GMT-09:30.
        int offset = (int) Math.floorMod(hour * 60 + minute - utcMinute + 720, 1440) - 720;
        // A custom GMT±hh:mm ID; the absolute value keeps the hours and minutes non-negative.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /**
     * Destroying the dialog is what stores the delays, so each pick is followed by a full close.
     */
    private void pickAndClose(int button, int hour, int minute) {
        ActivityController<NightDialogActivity> controller = Robolectric.buildActivity(NightDialogActivity.class).setup();
        controller.get().findViewById(button).performClick();
        pick(hour, minute);
        controller.pause().stop().destroy();
    }

    private void assertDelaysInMinutes(int start, int finish) {
        // Delays are stored as int milliseconds, which holds a full day (86,400,000). The 120,000
        // ms tolerance lets the clock move up to two minutes between nowAt and the write.
        assertEquals(start * 60000.0, prefs.getInt("nightdialog_startTimemillis", -1), 120000);
        assertEquals(finish * 60000.0, prefs.getInt("nightdialog_finishTimemillis", -1), 120000);
    }

    @Test
    public void nightDelaysRunFromNowToTheNextStartAndFinish() {
        TimeZone zone = TimeZone.getDefault();
        try {
            nowAt(10, 30);
            open("jay");
            pickAndClose(R.id.btn_night_finishtime, 7, 5);
            // At 10:30 the start 23:00 is 12 h 30 min ahead, and the finish 07:05 falls tomorrow,
            // 20 h 35 min ahead.
            assertDelaysInMinutes(12 * 60 + 30, 20 * 60 + 35); // the start stays 23:00

            pickAndClose(R.id.btn_night_starttime, 10, 15);
            // The start 10:15 is 15 minutes behind, so it counts from tomorrow: 24 h − 15 min = 23
            // h 45 min.
            assertDelaysInMinutes(23 * 60 + 45, 20 * 60 + 35); // 10:15 has passed, so tomorrow's
        } finally {
            // Restores the zone so later tests see the real local time.
            TimeZone.setDefault(zone);
        }
    }
}
