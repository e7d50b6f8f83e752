/*
 * Robolectric tests that drive each screen by building activities with setup(), clicking their
 * views and then reading shadows for started activities and services, dialogs and WebView loads.
 * The prefs field opens the same "MyPrefsFile" the app reads. Each test commits the keys it needs
 * before building an activity, because the screens read them when created.
 */
package com.elsatro.bpmmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elsatro.bpmmsg.ServerTestBase.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashShowsPictureThenOpensIndexAfterTwoSeconds() {
        ShowPictureActivity splash = Robolectric.buildActivity(ShowPictureActivity.class).setup().get();
        // The splash picture is expected as the first child of the content frame and must have a
        // drawable set.
        ImageView picture = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(picture.getDrawable());

        // The main looper is paused, so idleFor advances the clock. Nothing has started at 1800
        // ms, but by 2000 ms in total IndexActivity has been started, which pins the delay within
        // that 200 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so back from IndexActivity doesn't return to it.
        assertTrue(splash.isFinishing());
    }

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

    @Test
    public void aboutShowsTheAppVersionAndTheBpmVersionWhenKnown() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("AppVersion: 1.0", text(about, R.id.txt_about_version));
        // With no stored keys, the BPM version line is hidden entirely (GONE).
        assertEquals(View.GONE, about.findViewById(R.id.txt_about_pmversion).getVisibility());

        // commit() writes synchronously before the next activity is built. That matters because
        // AboutActivity only shows "BpmVersion: 3.2.105" once both needUpdate and BPMVer are
        // stored.
        prefs.edit().putBoolean("needUpdate", true).putString("BPMVer", "3.2.105").commit();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("BpmVersion: 3.2.105", text(about, R.id.txt_about_pmversion));
    }

    @Test
    public void settingsMenuOpensItsScreensAndCloses() {
        prefs.edit().putBoolean("needUpdate", true).putString("strWksta", "1").commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Under these prefs, the update-interval button keeps its space but is not shown.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn_setting_updatetimes).getVisibility());

        settings.findViewById(R.id.btn_setting_loginaccount).performClick();
        // getNextStartedActivity removes the entry it returns, so each assertion sees only the
        // activity started by the click just before it.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btn_setting_notification).performClick();
        assertEquals(NotificationSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btn_setting_icon).performClick();
        assertTrue(settings.isFinishing());

        prefs.edit().putBoolean("needUpdate", false).commit();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With needUpdate false, the notification-settings button is removed from the layout
        // rather than hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_setting_notification).getVisibility());
    }

    @Test
    public void changedUpdateIntervalIsStoredAndRestartsPolling() {
        prefs.edit().putBoolean("login_success", true).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_updatetimes).performClick();
        // The interval dialog offers 9 choices.
        assertEquals(9, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        // Choosing item 6 stores 2700000 ms (45 minutes) and the index 6 used to check that item
        // next time.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);

        assertEquals(2700000, prefs.getLong("setting_updatetimes", 0));
        assertEquals(6, prefs.getInt("setting_updatetimes_checkeditem", 0));
        // A changed interval stops DelayAlarmService and starts it again.
        assertEquals(DelayAlarmService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        assertEquals(DelayAlarmService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.btn_setting_updatetimes).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        // The earlier start was already taken from the queue, so null here shows that picking the
        // same item again starts nothing.
        assertNull(shadowOf(settings).getNextStartedService());
    }

    @Test
    public void messageListShowsEachMessageWithItsCount() {
        // In "T;;Hi:;:3:;:u" the part after ";;" splits on ":;:" into "Hi", "3" and "u". The list
        // shows one row, whose first two fields are expected in the row's two text views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("Message", "T;;Hi:;:3:;:u");
        TestActivity list = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.listView1);
        assertEquals(1, listView.getAdapter().getCount());

        // A null convertView makes the adapter build a fresh row.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Hi", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void webPageScreensLoadTheirUrlAndClose() {
        Intent intent = new Intent().putExtra("strURL", "http://127.0.0.1/page.aspx");
        // buildActivity sets the component on this bare intent, which only carries strURL.
        WebviewClass page = Robolectric.buildActivity(WebviewClass.class, intent).setup().get();
        assertEquals("http://127.0.0.1/page.aspx", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.btn_checkin_icon).performClick();
        assertTrue(page.isFinishing());

        BPMwebView bpm = Robolectric.buildActivity(BPMwebView.class, intent).setup().get();
        WebView webview = bpm.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/page.aspx", shadowOf(webview).getLastLoadedUrl());
        // Two history entries let the page go back. Back then calls goBack once instead of closing
        // the screen.
        shadowOf(webview).pushEntryToHistory("http://127.0.0.1/page.aspx");
        shadowOf(webview).pushEntryToHistory("http://127.0.0.1/next.aspx");
        bpm.onBackPressed();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(bpm.isFinishing());
        bpm.findViewById(R.id.btn_checkin_icon).performClick();
        assertTrue(bpm.isFinishing());

        // A fresh screen has only its loaded URL and no pushed history, so back closes it.
        BPMwebView firstPage = Robolectric.buildActivity(BPMwebView.class, intent).setup().get();
        firstPage.onBackPressed();
        assertTrue(firstPage.isFinishing());
    }
}
