package com.elsatro.bpmmsg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import bpmserver.BpmWebService;

/** Starts the stand-in BPM web service from stubs/ on a free loopback port for each test. */
public abstract class ServerTestBase {
    protected BpmWebService server;
    protected String serverUrl;
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new BpmWebService(Paths.get("stubs/bpmserver/bpm-data.txt"));
        serverUrl = "http://127.0.0.1:" + server.start(0);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A device always has an Android ID; Robolectric's host has none until one is set.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01b7d4e856");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves the login that LoginActivity stores on success. */
    protected void signIn(String account, String password) {
        prefs.edit().putString("login_bpmserver", serverUrl).putString("login_company", "A000")
                .putString("login_account", account).putString("login_password", password)
                .putBoolean("login_success", true).commit();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Runs the main looper until the app's worker threads have brought about the condition. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }
}
