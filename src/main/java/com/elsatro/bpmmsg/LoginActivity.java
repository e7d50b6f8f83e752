/*
 * Login screen for a BPM server. It fills the server, company, account and password fields from
 * the "MyPrefsFile" preferences, and on login starts background runnables that gather the app
 * version code, a device key and the notification settings, then send them through CallWebService.
 * GetInfo posts its filled clsResultData to the handler. On the main thread, the handler stores
 * the credentials and flags and switches the form between its logged-in and logged-out states
 * according to the return code. Logout clears the login flag, unlocks the form and runs a removal
 * call in the background. onCreate also creates the FCM fallback notification channel when it does
 * not exist yet, and keeps the Firebase instance token in deviceToken for the settings string.
 */
package com.elsatro.bpmmsg;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Calendar;

public class LoginActivity extends Activity {
    private String TAG = "LoginActivity";
    EditText mEditBPMServer;
    EditText mEditCompany;
    EditText mEditAccount;
    EditText meditPassword;
    CheckBox mCbAutoLogin;
    Button mBtnLogin;
    Button mBtnLogout;
    Button mBtnBack;
    /**
     * preference and editor are bound in onCreate and shared by the handler, the listeners and the
     * background runnables, so every write goes to the same "MyPrefsFile" store.
     */
    SharedPreferences preference;
    SharedPreferences.Editor editor;
    /**
     * Custom action bar view inflated in actionbarSetting; findView looks up the back button
     * inside it, so this must be set first.
     */
    View view;
    /**
     * One-element array so the anonymous Firebase listener can write the token. It stays "" until
     * onSuccess runs, and the runnables send whatever it holds at that moment.
     */
    final String[] deviceToken = { "" };

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker threads run handleMessage on the UI thread, where the views can be touched after the
     * web call.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Each message carries the clsResultData filled by a runnable: GetInfo sends one after
            // the login check, while GetInfoFCM and Logout send one only for code 98.
            clsResultData rd = (clsResultData)msg.obj;    // 從message撈obj

            if(Double.parseDouble(rd.BPMVer.replace(".","")) >= 32105) {
                editor.putString("BPMVer", rd.BPMVer).commit();
                editor.putBoolean("needUpdate", true).commit();
            } else {
                editor.putBoolean("needUpdate", false).commit();
            }

            switch (rd.intReturnValue)
            {
                // Code 1 is a successful login. The trimmed form values and the server flags from
                // rd are saved together with login_success, then the form is locked and only the
                // logout button is shown, the same state onCreate restores next time.
                case 1: {
                    String strServer = mEditBPMServer.getText().toString().trim();
                    String[] aryServer = strServer.split("://");
                    String strLoginServer = aryServer[0].toLowerCase() + "://" + aryServer[1];

                    editor.putString("login_bpmserver", strLoginServer);
                    editor.putString("login_company", mEditCompany.getText().toString().trim());
                    editor.putString("login_account", mEditAccount.getText().toString().trim());
                    editor.putString("login_password", meditPassword.getText().toString().trim());
                    editor.putString("strWksta", rd.strWksta);
                    editor.putBoolean("HasCheckIn", rd.hasCheckin);
                    editor.putBoolean("HasGps", rd.hasGps);
                    editor.putBoolean("IsNewVer", rd.isNewVer);
                    editor.putBoolean("login_success", true);
                    // One commit writes all the puts above together.
                    editor.commit();
                    mBtnLogin.setVisibility(View.GONE);
                    mBtnLogout.setVisibility(View.VISIBLE);
                    mEditBPMServer.setEnabled(false);
                    mEditCompany.setEnabled(false);
                    mEditAccount.setEnabled(false);
                    meditPassword.setEnabled(false);
                    break;
                }
                // Code 2 saves the credentials but does not set login_success, then shows a dialog
                // that cannot be dismissed except through its button.
                case 2: {
                    String strServer = mEditBPMServer.getText().toString().trim();
                    String[] aryServer = strServer.split("://");
                    String strLoginServer = aryServer[0].toLowerCase() + "://" + aryServer[1];

                    editor.putString("login_bpmserver", strLoginServer);
                    editor.putString("login_company", mEditCompany.getText().toString().trim());
                    editor.putString("login_account", mEditAccount.getText().toString().trim());
                    editor.putString("login_password", meditPassword.getText().toString().trim());
                    editor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(R.string.download_messages);
                    builder.setCancelable(false);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strUri = rd.strUri;
                            Log.d(TAG, strUri);
                            // The target is the lowercased server string followed by rd.strUri,
                            // opened by whichever app handles ACTION_VIEW for it; the activity
                            // then finishes.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rd.strServer.toLowerCase() + rd.strUri));
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();
                    break;
                }
                // Code 98 is set locally by the runnables when READ_PHONE_STATE is not granted;
                // nothing is saved.
                case 98: {
                    Toast.makeText(LoginActivity.this, "請至應用程式權限打開權限後重開", Toast.LENGTH_LONG).show();
                    break;
                }
                // Codes 0 and 99 clear login_success and show the server's message; any other code
                // gets only the version handling above.
                case 0:
                case 99: {
                    editor.putBoolean("login_success", false);
                    editor.commit();
                    Toast.makeText(LoginActivity.this, rd.strMessage, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // actionbarSetting must run before findView, since the back button lives in the inflated
        // action bar view.
        actionbarSetting();
        // The token arrives asynchronously, so a login tapped before onSuccess sends an empty
        // token field.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                deviceToken[0] = instanceIdResult.getToken();
                Log.d("deviceToken", deviceToken[0]);
            }
        });

        preference = getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
        editor = preference.edit();
        findView();
        setPreference();

        Log.d(TAG, "Is login  = " + preference.getBoolean("login_success", false));
        // Restores the locked or editable form from the stored flag, matching the states the
        // handler and the logout listener set.
        if(preference.getBoolean("login_success", false) == true ) {
            mBtnLogin.setVisibility(View.GONE);
            mBtnLogout.setVisibility(View.VISIBLE);
            mEditBPMServer.setEnabled(false);
            mEditCompany.setEnabled(false);
            mEditAccount.setEnabled(false);
            meditPassword.setEnabled(false);
        } else {
            mBtnLogin.setVisibility(View.VISIBLE);
            mBtnLogout.setVisibility(View.GONE);
            mEditBPMServer.setEnabled(true);
            mEditCompany.setEnabled(true);
            mEditAccount.setEnabled(true);
            meditPassword.setEnabled(true);
        }

        // FCM channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is built only when it does not exist yet. Since Android 8 an app cannot
            // change a channel's sound or vibration after creation, so the preferences below take
            // effect only when the channel is first created.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel("fcm_fallback_notification_channel");
            if(mChannel == null) {
                SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

                Uri alarmSound;
                if(preferences.getString("notification_ringtone_uri", null)==null){
                    alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.newsound);
                }else {
                    alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.newsound);
                }
                mChannel = new NotificationChannel("fcm_fallback_notification_channel", "新訊息通知", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("當收到新訊息時將會通知用戶");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Lights, vibration and sound follow the stored switches, each defaulting to
                    // on when unset. With notification_ringtone off, setSound is not called and
                    // the channel keeps the platform default sound.
                    mChannel.enableLights(preferences.getBoolean("notification_led", true));
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.enableVibration(preferences.getBoolean("notification_viber", true));
                    if (preferences.getBoolean("notification_ringtone", true)) {
                        AudioAttributes attrs = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .build();
                        mChannel.setSound(alarmSound, attrs);
                    }
                }
                // Pattern values are off and on times in milliseconds: wait 300 ms, then vibrate
                // 300 ms.
                long[] pattern = new long[] { 300, 300 };
                mChannel.setVibrationPattern(pattern);
                mNotificationManager.createNotificationChannel(mChannel);
                Log.d("mNotificationManager",mNotificationManager.getNotificationChannels().toString());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The colours are applied on each start, so they are set again whenever the activity
        // becomes visible.
        mBtnLogin.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C400")));
        mBtnLogout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#808080")));
    }

    /**
     * Binds the fields and wires the listeners; view from actionbarSetting must already be set for
     * the back button lookup.
     */
    public void findView(){
        mEditBPMServer = (EditText) findViewById(R.id.edit_login_bpmserver);
        mEditCompany = (EditText) findViewById(R.id.edit_login_company);
        mEditAccount = (EditText) findViewById(R.id.edit_login_account);
        meditPassword = (EditText) findViewById(R.id.edit_login_password);
        mCbAutoLogin = (CheckBox) findViewById(R.id.cb_login_autologin);
        mBtnLogin = (Button) findViewById(R.id.btn_login_login);
        mBtnLogout = (Button) findViewById(R.id.btn_login_logout);
        mBtnBack = (Button) view.findViewById(R.id.imgbtn_login_icon);

        mBtnLogin.setOnClickListener(mLogin);
        mBtnLogout.setOnClickListener(mLogout);
        mBtnBack.setOnClickListener(mBack);
        mCbAutoLogin.setOnCheckedChangeListener(mAutoLogin);
    }

    /**
     * Saves the checkbox state on each change. setPreference calling setChecked in onCreate can
     * also fire this listener and store the same value again.
     */
    private CompoundButton.OnCheckedChangeListener mAutoLogin = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editor.putBoolean("login_autologin", mCbAutoLogin.isChecked());
            editor.commit();
        }
    };

    /**
     * Without READ_PHONE_STATE this click only requests the permission with request code 0; the
     * web calls start on a later click once it is granted.
     */
    private View.OnClickListener mLogin = new Button.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "Login");
            editor.commit();
            if (ContextCompat.checkSelfPermission(LoginActivity.this,android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0); }
            else {
                // The two runnables run in parallel on their own threads. GetInfoFCM saves the
                // device settings without reporting back, while GetInfo performs the login check
                // and posts its result to handler.
                new Thread(GetInfoFCM).start();
                new Thread(GetInfo).start();
            }

        }
    };

    /**
     * The form is unlocked and login_success cleared at once, before the background removal call,
     * so the UI does not wait for the server.
     */
    private View.OnClickListener mLogout = new Button.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "Logout");
            editor.putBoolean("login_success", false);
            editor.commit();
            mBtnLogin.setVisibility(View.VISIBLE);
            mBtnLogout.setVisibility(View.GONE);
            mEditBPMServer.setEnabled(true);
            mEditCompany.setEnabled(true);
            mEditAccount.setEnabled(true);
            meditPassword.setEnabled(true);
            new Thread(Logout).start();
        }
    };

    /**
     * With all four fields filled, the user goes to SettingActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * which drops activities above an existing SettingActivity instance; otherwise the screen just
     * closes.
     */
    private View.OnClickListener mBack = new Button.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "Back");
            if(!mEditBPMServer.getText().toString().isEmpty() && !mEditCompany.getText().toString().isEmpty() && !mEditAccount.getText().toString().isEmpty() && !meditPassword.getText().toString().isEmpty()){
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(LoginActivity.this,SettingActivity.class);
                startActivity(intent);
                finish();
            }
            else finish();
        }
    };
    /**
     * The action bar home button follows the same rule as the custom back button, and every item
     * is reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(!mEditBPMServer.getText().toString().isEmpty() && !mEditCompany.getText().toString().isEmpty() && !mEditAccount.getText().toString().isEmpty() && !meditPassword.getText().toString().isEmpty()){
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(this,SettingActivity.class);
                    startActivity(intent);
                    finish();
                }
                else finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Login check run off the main thread. It gathers the form values, version code, a device key
     * and the settings string into rd, calls CheckLoginForApp on it, then hands rd to handler,
     * which reads intReturnValue and the other results.
     */
    Runnable GetInfo = new Runnable() {
        @Override
        public void run() {
            clsResultData rd = new clsResultData();
            rd.strServer = mEditBPMServer.getText().toString().trim();
            rd.strCompID = mEditCompany.getText().toString().trim();
            rd.strUserLogin = mEditAccount.getText().toString().trim();
            rd.strUserPwd = meditPassword.getText().toString().trim();

            // versionCode stays 1 if the package lookup throws NameNotFoundException.
            int versionCode = 1;
            PackageManager pm = getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            rd.strVrsion = Integer.toString(versionCode);

            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Checked again because the permission may be revoked before this thread runs; code 98
            // is posted and no web call is made.
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                rd.intReturnValue = 98;
                Message msg = new Message();
                msg.obj = rd;
                handler.sendMessage(msg);
                return;
            }
            try {
                //取得手機IMEI
                String imei = telephonyManager.getDeviceId();
                // Falls back to Settings.Secure.ANDROID_ID when the device id is null or
                // getDeviceId throws, for example a SecurityException; the result goes into
                // strPwdKey.
                if (imei == null) imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                rd.strPwdKey = imei;
            }
            catch(Exception ex){
                rd.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String CbiOSByPass = preference.getString("notification_stop_changword", "無");
            // Maps the stored pause option to a code by comparing it with the localized strings:
            // stop1hr gives "1", stop2hr "2", stopto8hr "3", and any other value "0".
            String Cb1hrByPass =
                    CbiOSByPass.equals(getResources().getString(R.string.stop1hr)) ? "1" :
                    CbiOSByPass.equals(getResources().getString(R.string.stop2hr)) ? "2" :
                    CbiOSByPass.equals(getResources().getString(R.string.stopto8hr)) ? "3" : "0";
            String CbViber = preference.getBoolean("notification_viber",true)?"1":"0";
            String CbRemind = preference.getBoolean("notification_remind",false)?"1":"0";
            String CbiOSBadge = "1";
            // Seconds between the stored night start and finish millis, by integer division. For
            // example, 0 and 25200000 give 25200, and with neither key set the result is "0".
            String CbNight = String.valueOf((preference.getInt("nightdialog_finishTimemillis",0)-preference.getInt("nightdialog_startTimemillis",0))/1000);
            // Comma-joined fields, in order: account, device token, remind flag, pause code, badge
            // "1", ringtone URI (the system default notification URI when none is stored), a
            // literal 1, night seconds and night start time. A comma inside any value would shift
            // the fields.
            rd.strSetting = mEditAccount.getText().toString().trim() + "," + deviceToken[0] +"," + CbRemind + "," + Cb1hrByPass + "," + CbiOSBadge + "," + preference.getString("notification_ringtone_uri",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()) + "," + 1 + "," + CbNight + "," + preference.getString("nightdialog_startTime", "");
            Log.d("strSetting", rd.strSetting);
            // Blocking network call on this worker thread; rd is then posted so the handler can
            // react on the main thread.
            CallWebService.CheckLoginForApp(rd);
            Message msg = new Message();
            msg.obj = rd;
            handler.sendMessage(msg);
        }
    };

    /**
     * Same gathering as GetInfo, but the night length comes from the stored HH:mm strings, and the
     * result goes to SaveDataForAndroidApp without posting anything unless the permission is
     * missing.
     */
    Runnable GetInfoFCM = new Runnable() {
        @Override
        public void run() {
            clsResultData rd = new clsResultData();
            rd.strServer = mEditBPMServer.getText().toString().trim();
            rd.strCompID = mEditCompany.getText().toString().trim();
            rd.strUserLogin = mEditAccount.getText().toString().trim();
            rd.strUserPwd = meditPassword.getText().toString().trim();

            int versionCode = 1;
            PackageManager pm = getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            rd.strVrsion = Integer.toString(versionCode);

            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                rd.intReturnValue = 98;
                Message msg = new Message();
                msg.obj = rd;
                handler.sendMessage(msg);
                return;
            }
            try {
                //取得手機IMEI
                String imei = telephonyManager.getDeviceId();
                if (imei == null) imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                rd.strPwdKey = imei;
            }
            catch(Exception ex){
                rd.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String CbiOSByPass = preference.getString("notification_stop_changword", "無");
            String CbiOSBypassHr =
                    CbiOSByPass.equals(getResources().getString(R.string.stop1hr)) ? "1" :
                    CbiOSByPass.equals(getResources().getString(R.string.stop2hr)) ? "2" :
                    CbiOSByPass.equals(getResources().getString(R.string.stopto8hr)) ? "3" : "0";
            String CbViber = preference.getBoolean("notification_viber",true)?"1":"0";
            String CbRemind = preference.getBoolean("notification_remind",false)?"1":"0";
            String CbiOSBadge = "1";
            // Stays "0" unless notification_night is on.
            String CbNight = "0";
            if(preference.getBoolean("notification_night", false)){
                // HH:mm is turned into an integer for comparison, e.g. "23:00" gives 2300 and
                // "06:00" gives 600.
                int starttime = Integer.parseInt(preference.getString("notification_night_starttime_changword", "23:00").replace(":",""));
                int fintime = Integer.parseInt(preference.getString("notification_night_finishtime_changword", "06:00").replace(":",""));
                Calendar start_calendar = Calendar.getInstance();
                Calendar finish_calendar = Calendar.getInstance();
                start_calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preference.getString("notification_night_starttime_changword", "23:00").split(":")[0]));
                start_calendar.set(Calendar.MINUTE, Integer.parseInt(preference.getString("notification_night_starttime_changword", "23:00").split(":")[1]));
                finish_calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preference.getString("notification_night_finishtime_changword", "06:00").split(":")[0]));
                finish_calendar.set(Calendar.MINUTE, Integer.parseInt(preference.getString("notification_night_finishtime_changword", "06:00").split(":")[1]));

                // A start not earlier than the finish means the period crosses midnight, so the
                // finish moves to the next day. For example, 23:00 to 06:00 gives 7 hours, or
                // 25200 seconds, and equal times count as a full 24 hours.
                if(starttime >= fintime)
                    finish_calendar.add(Calendar.DAY_OF_YEAR, 1);
                CbNight = String.valueOf((finish_calendar.getTimeInMillis()-start_calendar.getTimeInMillis())/1000);
            }
            // Field 5 holds the literal 1 and field 7 the vibration flag CbViber, where GetInfo
            // and Logout put the badge and a literal 1; the other positions match.
            rd.strSetting = mEditAccount.getText().toString().trim() + "," + deviceToken[0] +"," + CbRemind + "," + CbiOSBypassHr + "," + 1 + "," + preference.getString("notification_ringtone_uri",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()) + "," + CbViber + "," + CbNight + "," + preference.getString("nightdialog_startTime", "");
            Log.d("strSetting", rd.strSetting);
            Log.d("CbNight", CbNight);
            CallWebService.SaveDataForAndroidApp(rd);
        }
    };

    /**
     * Runs after mLogout has already reset the UI. It builds the same rd and settings string as
     * GetInfo and passes them to RemoveDataForAndroidApp, posting to handler only the permission
     * code 98.
     */
    Runnable Logout = new Runnable() {
        @Override
        public void run() {
            clsResultData rd = new clsResultData();
            rd.strServer = mEditBPMServer.getText().toString().trim();
            rd.strCompID = mEditCompany.getText().toString().trim();
            rd.strUserLogin = mEditAccount.getText().toString().trim();
            rd.strUserPwd = meditPassword.getText().toString().trim();

            int versionCode = 1;
            PackageManager pm = getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            rd.strVrsion = Integer.toString(versionCode);

            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                rd.intReturnValue = 98;
                Message msg = new Message();
                msg.obj = rd;
                handler.sendMessage(msg);
                return;
            }
            try {
                //取得手機IMEI
                String imei = telephonyManager.getDeviceId();
                if (imei == null) imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                rd.strPwdKey = imei;
            }
            catch(Exception ex){
                rd.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String CbiOSByPass = preference.getString("notification_stop_changword", "無");
            String Cb1hrByPass =
                    CbiOSByPass.equals(getResources().getString(R.string.stop1hr)) ? "1" :
                    CbiOSByPass.equals(getResources().getString(R.string.stop2hr)) ? "2" :
                    CbiOSByPass.equals(getResources().getString(R.string.stopto8hr)) ? "3" : "0";
            String CbViber = preference.getBoolean("notification_viber",true)?"1":"0";
            String CbRemind = preference.getBoolean("notification_remind",false)?"1":"0";
            String CbiOSBadge = "1";
            String CbNight = String.valueOf((preference.getInt("nightdialog_finishTimemillis",0)-preference.getInt("nightdialog_startTimemillis",0))/1000);
            rd.strSetting = mEditAccount.getText().toString().trim() +  "," + deviceToken[0] +"," + CbRemind + "," + Cb1hrByPass + "," + CbiOSBadge +"," + preference.getString("notification_ringtone_uri",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()) + "," + 1 + "," + CbNight + "," + preference.getString("nightdialog_startTime", "");
            Log.d("strSetting", rd.strSetting);
            CallWebService.RemoveDataForAndroidApp(rd);
        }
    };

    /**
     * Prefills the form from stored values; the company defaults to "A000" and auto-login to
     * checked when nothing is stored.
     */
    private void setPreference() {
        mEditBPMServer.setText(preference.getString("login_bpmserver", ""));
        mEditCompany.setText(preference.getString("login_company", "A000"));
        mEditAccount.setText(preference.getString("login_account", ""));
        meditPassword.setText(preference.getString("login_password", ""));
        mCbAutoLogin.setChecked(preference.getBoolean("login_autologin", true));
    }

    /**
     * Replaces the action bar's standard content with the custom login_actionbar layout, kept in
     * view for findView.
     */
    public void actionbarSetting() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#218ECF")));

        view = LayoutInflater.from(this).inflate(R.layout.login_actionbar, null);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
