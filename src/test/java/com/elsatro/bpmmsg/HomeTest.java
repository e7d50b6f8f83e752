/*
 * Robolectric tests of the home screen, IndexActivity, run against the fake server and shared
 * preferences that ServerTestBase provides. Each test signs in through the base helpers, builds
 * the activity and waits with await for the screen's background requests to answer. It then checks
 * views, preferences, toasts, dialogs, started intents or the server's recorded state. The
 * check-in tests also enable GPS on the shadow LocationManager, feed it a fix and swap in
 * HostGeocoder. They then follow the started CheckInWebview to the JavaScript call that hands it
 * the fix.
 */
package com.elsatro.bpmmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    @Test
    public void signedOutHomeOpensLogin() {
        // Nothing is signed in, so no await is needed: all four effects must already be there once
        // setup returns.
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();

        assertEquals("尚未登入系統", text(home, R.id.txt_index_department));
        assertFalse(home.findViewById(R.id.btn_index_enterbpm).isEnabled());
        assertEquals(Color.RED, ((ColorDrawable) home.findViewById(R.id.btn_index_setting).getBackground()).getColor());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInHomeShowsTheAccount() throws Exception {
        signIn("jay", "1234");
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity home = controller.get();
        // The account lookup answers on another thread, so the test waits for the company name.
        // Pause and resume then run the resume path a second time with the account loaded, and the
        // assertions must still hold after it.
        await(() -> text(home, R.id.txt_index_company).equals("範例股份有限公司"));
        controller.pause().resume();

        assertEquals("資訊部", text(home, R.id.txt_index_department));
        assertEquals("陳小傑", text(home, R.id.txt_index_name));
        assertTrue(home.findViewById(R.id.btn_index_enterbpm).isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_index_enterbpm).getVisibility());
        assertTrue(prefs.getBoolean("HasCheckIn", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_checkin).getVisibility());
    }

    @Test
    public void homeResultsHideEnterBpmResetOnErrorAndOfferDownload() throws Exception {
        // amy's answer from the fake server leaves enter-BPM hidden (GONE), unlike jay's, where it
        // is visible and enabled.
        signIn("amy", "5678");
        IndexActivity amy = Robolectric.buildActivity(IndexActivity.class).setup().get();
        await(() -> text(amy, R.id.txt_index_company).equals("範例股份有限公司"));
        assertEquals(View.GONE, amy.findViewById(R.id.btn_index_enterbpm).getVisibility());

        // A changed password makes the lookup fail: the toast shows the bad-credentials text and
        // the fields fall back to placeholders.
        signIn("jay", "changed");
        IndexActivity jay = Robolectric.buildActivity(IndexActivity.class).setup().get();
        await(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您的帳號資訊", text(jay, R.id.txt_index_company));
        assertEquals("尚未設定正確", text(jay, R.id.txt_index_department));
        assertFalse(jay.findViewById(R.id.btn_index_enterbpm).isEnabled());

        // With the server's minimum app version set to 4, the home screen answers with the
        // download dialog, whose title is checked.
        server.minAppVersion = 4;
        Robolectric.buildActivity(IndexActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.download_messages),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void pushTokenRegistersSettingsFromHome() throws Exception {
        signIn("jay", "1234");
        prefs.edit().putBoolean("notification_viber", false).commit();
        Robolectric.buildActivity(IndexActivity.class).setup();
        // Settings are keyed on the server as company/account/token, using this device's Firebase
        // instance token.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        await(() -> server.settings.containsKey("A000/jay/" + token));
        // Comma-separated fields: 0 is the account, 1 the token, 5 the ringtone URI and 6 the
        // vibration flag as 0 or 1.
        String[] setting = server.settings.get("A000/jay/" + token).split(",");
        assertEquals("jay," + token, setting[0] + "," + setting[1]);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), setting[5]); // no ringtone picked
        assertEquals("0", setting[6]); // vibration off
        // With no device ID to be had, the password key is this device's own Android ID.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The tag is looked up with its trailing space exactly as written.
        assertEquals(androidId, ShadowLog.getLogsForTag("strPwdKey ").get(0).msg);
    }

    @Test
    public void enterBpmOpensTheBrowserWithALoginKey() throws Exception {
        signIn("jay", "1234");
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.btn_index_enterbpm).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda may only
        // capture effectively final locals.
        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(home).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        String url = browser[0].getDataString();
        String key = server.loginKeys.keySet().iterator().next();
        // The URL must carry company A000, the login key the fake server issued (taken as its
        // first key) and whouse=aw.
        assertEquals(serverUrl + "/login.aspx?_company=A000&_loginkey=" + key + "&whouse=aw", url);
    }

    @Test
    public void enterBpmFailureIsShown() throws Exception {
        signIn("jay", "1234");
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        await(() -> text(home, R.id.txt_index_company).equals("範例股份有限公司"));
        // Changing the stored password after the screen loaded makes the enter-BPM request itself
        // fail, with the same bad-credentials toast.
        prefs.edit().putString("login_password", "changed").commit();
        home.findViewById(R.id.btn_index_enterbpm).performClick();
        await(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Signs jay in with check-in and GPS turned on in the preferences, grants fine location and
     * sets the GPS provider on or off. The returned manager lets a test feed it fixes.
     */
    private LocationManager signInForCheckInWithGps(boolean gpsOn) {
        signIn("jay", "1234");
        prefs.edit().putBoolean("HasCheckIn", true).putBoolean("HasGps", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return lm;
    }

    /** The host's geocoder, answering with the address the test sets; on a device it may go to the network. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * The answer to every lookup, set by the test before it clicks check-in.
         */
        static List<Address> addresses;
        /**
         * Set once any lookup runs on the main looper's thread; nothing here clears it.
         */
        static boolean calledOnMainThread;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The |= keeps the flag true once a single main-thread call has happened.
            calledOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            return addresses;
        }
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void checkInSendsTheGpsFixToTheBpmPage() throws Exception {
        LocationManager lm = signInForCheckInWithGps(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0);
        fix.setLongitude(121.5);
        // The fix is given to the shadow manager before home starts, so it is in place when
        // check-in reads the location.
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.TAIWAN);
        address.setAdminArea("台北市");
        address.setLocality("中正區");
        HostGeocoder.addresses = Collections.singletonList(address);

        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.btn_checkin).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(CheckInWebview.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getStringExtra("strURL").endsWith("&_LinkMenu=clock&whouse=aw"));

        CheckInWebview checkIn = Robolectric.buildActivity(CheckInWebview.class, started[0]).setup().get();
        WebView webview = checkIn.findViewById(R.id.webview);
        // The check-in screen loads a URL derived from the extra rather than the extra itself;
        // only the clock menu part is checked.
        await(() -> !started[0].getStringExtra("strURL").equals(shadowOf(webview).getLastLoadedUrl()));
        assertTrue(shadowOf(webview).getLastLoadedUrl().contains("&_LinkMenu=clock"));

        // Robolectric's WebView loads no page, so the test fires onPageFinished itself for the
        // clock page.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, serverUrl + "/clock.aspx");
        await(() -> shadowOf(webview).getLastLoadedUrl().startsWith("javascript:"));
        // Traced: 25.0 and 121.5 appear as single-quoted strings. Then comes admin area plus
        // locality plus 號 in double quotes, so 台北市 + 中正區 + 號 = 台北市中正區號.
        assertEquals("javascript:GetPhoneGps('25.0','121.5',\"台北市中正區號\")", shadowOf(webview).getLastLoadedUrl());

        // With an address line present, it comes first and is joined by a newline written as \n in
        // the JavaScript. The apostrophe stays raw because the address is double-quoted.
        address.setAddressLine(0, "中山南路1號 O'Hare");
        shadowOf(webview).getWebViewClient().onPageFinished(webview, serverUrl + "/clock.aspx");
        await(() -> shadowOf(webview).getLastLoadedUrl().contains("O'Hare"));
        assertEquals("javascript:GetPhoneGps('25.0','121.5',\"中山南路1號 O'Hare\\n台北市中正區號\")", shadowOf(webview).getLastLoadedUrl());
        // Every lookup for both page loads ran off the main thread.
        assertFalse(HostGeocoder.calledOnMainThread);
    }

    @Test
    public void checkInWithGpsOffAsksForLocationSettings() {
        signInForCheckInWithGps(false);

        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Drops intents started during setup, so the next one read is the one the click starts.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btn_checkin).performClick();
        assertEquals(context.getString(R.string.please_turn_on_location_services), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
