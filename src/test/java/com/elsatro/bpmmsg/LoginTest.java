/*
 * Robolectric tests of LoginActivity and what a sign-in or sign-out leaves behind. That covers
 * stored preferences, locked or unlocked fields, the notification channel's sound and the settings
 * line the fake server keeps for this device. It also covers the toasts or dialog shown when the
 * server refuses. Most tests drive the screen through loginWith and then await the background
 * request's effect.
 */
package com.elsatro.bpmmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    /**
     * Fills the three fields and clicks login. It returns at once, so callers wait with await for
     * the request's effects.
     */
    private LoginActivity loginWith(String url, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_bpmserver)).setText(url);
        ((EditText) login.findViewById(R.id.edit_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        return login;
    }

    private static String token() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void loginStoresTheAccountAndLocksTheFields() throws Exception {
        // An upper-case scheme in the typed URL must still be stored as serverUrl.
        LoginActivity login = loginWith(serverUrl.replace("http", "HTTP"), "jay", "1234");
        await(() -> prefs.getBoolean("login_success", false));

        assertEquals(serverUrl, prefs.getString("login_bpmserver", ""));
        assertEquals("A000", prefs.getString("login_company", ""));
        assertEquals("0", prefs.getString("strWksta", ""));
        assertTrue(prefs.getBoolean("HasCheckIn", false));
        assertTrue(prefs.getBoolean("HasGps", false));
        assertTrue(prefs.getBoolean("IsNewVer", false));
        assertEquals("3.2.105", prefs.getString("BPMVer", ""));
        assertTrue(prefs.getBoolean("needUpdate", false));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_logout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_login_login).getVisibility());
        assertFalse(login.findViewById(R.id.edit_login_password).isEnabled());

        // The FCM fallback channel's sound URI ends in the raw resource's numeric id,
        // R.raw.newsound.
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("fcm_fallback_notification_channel");
        assertTrue(channel.getSound().toString().endsWith("/" + R.raw.newsound));
    }

    @Test
    public void loginRegistersTheCodedSettingsForThisDevice() throws Exception {
        // Trace of the expected line: remind on gives 1 in field 2, and the two-hour stop label
        // gives code 2 in field 3. Vibration off gives 0 in field 6.
        prefs.edit().putString("notification_stop_changword", context.getString(R.string.stop2hr))
                .putBoolean("notification_remind", true).putBoolean("notification_viber", false).commit();
        loginWith(serverUrl, "jay", "1234");
        await(() -> !server.settings.isEmpty());

        String line = server.settings.get("A000/jay/" + token());
        // The line is passed as the assertion message, so a mismatch prints it.
        assertTrue(line, line.startsWith("jay," + token() + ",1,2,1,"));
        assertEquals("0", line.split(",")[6]);
    }

    @Test
    public void loginFailuresShowTheirMessage() throws Exception {
        loginWith(serverUrl, "jay", "wrong");
        await(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("login_success", true));

        // Port 1 on localhost accepts no connection, which surfaces as the network-or-URL error
        // toast.
        loginWith("http://127.0.0.1:1", "jay", "1234");
        await(() -> "網路或網址錯誤!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOldAppIsOfferedTheDownload() throws Exception {
        // With minimum app version 4, the login answers with the download dialog.
        server.minAppVersion = 4;
        LoginActivity login = loginWith(serverUrl, "jay", "1234");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.download_messages), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handler runs through the main looper; idling it lets the download intent
        // start before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(serverUrl + "/download/bpmmsg.apk", download.getDataString());
    }

    @Test
    public void loginWithoutPhonePermissionAsksForIt() {
        // With the phone state permission denied, the click asks for it, and the request is
        // checked right away without await.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = loginWith(serverUrl, "jay", "1234");
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void logoutUnlocksTheFieldsAndDropsThisDevicesSettings() throws Exception {
        signIn("jay", "1234");
        // Seeds a settings line under this device's key. Logout must remove it from the server,
        // which happens in the background.
        server.settings.put("A000/jay/" + token(), "jay," + token() + ",1,0,1,x,1,0,");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_logout).performClick();

        assertFalse(prefs.getBoolean("login_success", true));
        assertTrue(login.findViewById(R.id.edit_login_password).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_login).getVisibility());
        await(() -> server.settings.isEmpty());
    }

    @Test
    public void autoLoginCheckboxIsStored() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cb_login_autologin).performClick();
        // A single click stores false, so the box starts checked.
        assertFalse(prefs.getBoolean("login_autologin", true));
    }
}
