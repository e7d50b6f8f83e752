/*
 * Home screen that checks the stored login state and, when a password is saved, asks the server
 * for the account's company, department and name. It also sends the user's notification settings
 * along with a push token. Worker threads fill a clsResultData from shared preferences and a
 * device key, then call CallWebService. Most results go back through the handler, which updates
 * labels, buttons and stored flags on the main thread. Entering the portal or checking in builds a
 * login URL and opens it in a browser or in CheckInWebview. The shared checkin field must be set
 * before EnterBpm starts, because that thread reads it when building the URL.
 */
package com.elsatro.bpmmsg;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Calendar;

public class IndexActivity extends Activity {

    private String TAG = "IndexActivity";
    Button btn_checkin;
    TextView mTxtCompany , mTxtDepartment , mTxtname;
    Button mBtnEnterBpm , mBtnAbout , mBtnSetting, mBtnBack;
    EditText mEditAccount , mEditCompany , mEditDepartment;
    View view ;
    /**
     * URL suffix that EnterBpm appends to the login URL. It is empty for plain entry and
     * "&_LinkMenu=clock" for check-in. It also decides whether the URL opens in an external
     * browser or in CheckInWebview.
     */
    String checkin ="";
    /**
     * A one-element array, so the anonymous Firebase listener can store the token in a final
     * field. It stays empty until onSuccess fires, and GetInfoFCM is only started after that
     * write.
     */
    final String [] deviceToken = {""};
    /**
     * Assigned in onCreate. The handler, click listeners and every Runnable read it, so none of
     * them may run before onCreate.
     */
    SharedPreferences preference;
    /**
     * Built with the no-argument constructor while the activity is constructed, so messages run on
     * that thread's looper, the main thread. This is where worker results touch views. It receives
     * results from GetInfo, from EnterBpm when the code is not 2, and from GetInfoFCM only when
     * permission is missing.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            clsResultData rd = (clsResultData)msg.obj;

            // Strips the dots and compares the rest as a number. For example, "3.2.105" becomes
            // 32105, which stores BPMVer and sets needUpdate true. "3.2.1" becomes 321, which sets
            // needUpdate false. This runs before the switch, for every result code.
            if(Double.parseDouble(rd.BPMVer.replace(".",""))>=32105) {
                preference.edit()
                        .putString("BPMVer", rd.BPMVer)
                        .commit();
                preference.edit()
                        .putBoolean("needUpdate", true)
                        .commit();
            }else{
                preference.edit()
                        .putBoolean("needUpdate", false)
                        .commit();
            }
            // Codes not listed here leave the screen unchanged, because the switch has no default.
            switch (rd.intReturnValue) {

                // Account found: show its details and enable the green entry button.
                case 1:
                    mTxtCompany.setText(rd.strCompName);
                    mTxtDepartment.setText(rd.strDepName);
                    mTxtname.setText(rd.strStaffName);
                    mBtnEnterBpm.setBackgroundColor(Color.rgb(0x00,0xC4,0x00));
                    mBtnEnterBpm.setEnabled(true);
                    mBtnSetting.setBackgroundColor(Color.GRAY);
                    // When strWksta is "1", the entry button is hidden entirely, even though it
                    // was just enabled.
                    if(rd.strWksta.equals("1")) mBtnEnterBpm.setVisibility(View.GONE);
                    else mBtnEnterBpm.setVisibility(View.VISIBLE);
                    // These flags are read elsewhere. onResume reads HasCheckIn, so the check-in
                    // button only changes on the next resume, and check_in reads HasGps.
                    preference.edit().putString("strWksta", rd.strWksta).commit();
                    preference.edit().putBoolean("HasCheckIn", rd.hasCheckin).commit();
                    preference.edit().putBoolean("HasGps", rd.hasGps).commit();

                    break;
                // The dialog cannot be dismissed except through its single button. That button
                // opens the server address plus strUri in a browser.
                case 2:
                        AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
                        builder.setTitle(R.string.download_messages);
                        builder.setCancelable(false);
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                String strUri =  rd.strUri;
                                Log.d(TAG,strUri);
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(rd.strServer.toLowerCase() + strUri));
                                startActivity(intent);
                            }
                        });
                    builder.show();
                    break;
                // Set by GetInfo and GetInfoFCM when READ_PHONE_STATE is not granted. It only
                // shows a toast, and labels keep whatever onStart set.
                case 98:
                    Toast.makeText(IndexActivity.this,
                                "請至應用程式權限打開權限後重開" ,
                                Toast.LENGTH_LONG).show();
                    break;
                // Codes 99 and 0 share one branch. It shows the server's message and resets the
                // screen to the same not-configured state that onStart uses.
                case 99:
                case 0:
                    Toast.makeText(IndexActivity.this,rd.strMessage,Toast.LENGTH_LONG).show();
                    mTxtCompany.setText("您的帳號資訊");
                    mTxtDepartment.setText("尚未設定正確");
                    mTxtname.setText("");
                    mBtnEnterBpm.setBackgroundColor(Color.GRAY);
                    mBtnEnterBpm.setEnabled(false);
                    mBtnSetting.setBackgroundColor(Color.RED);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_activity);
        // actionbarSetting calls getActionBar, which needs a theme that has an action bar.
        actionbarSetting();
        preference = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // findView must come after setContentView, or findViewById finds no views.
        findView();
        String password = preference.getString("login_password","");
        Log.d(TAG,"Password set : " + !password.equals(""));
        // Sends the user to LoginActivity when the login flag is false or no password is stored.
        // This activity stays underneath, so onStart runs again when the user comes back.
        if(!preference.getBoolean("login_success", false) || password.equals("")){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
    protected void onResume() {
        super.onResume();
        // HasCheckIn defaults to false, so the button stays hidden until a successful server reply
        // has stored true.
        if(preference.getBoolean("HasCheckIn", false)){
            btn_checkin.setVisibility(View.VISIBLE);
        }else btn_checkin.setVisibility(View.GONE);
    }

    /**
     * Runs each time the screen becomes visible, so every return here queries the server again.
     */
    protected void onStart() {
        super.onStart();
        if(preference.getBoolean("login_success", false))
        {
            mTxtCompany.setText("");
            // The can't-connect text stays on screen unless the handler later gets code 1, 0 or
            // 99.
            mTxtDepartment.setText(R.string.cantconnect);
            mTxtname.setText("");

            if(!preference.getString("login_password","").equals("")) {
                // The token arrives asynchronously. GetInfoFCM is started only inside onSuccess,
                // so it never runs with an empty token.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                deviceToken[0] = instanceIdResult.getToken();
                                Log.d("deviceToken",deviceToken[0]);
                                new Thread(GetInfoFCM).start();

                            }
                        });
                // Starts right away, in parallel with the token request, without waiting for it.
                new Thread(GetInfo).start();
            }
            else {
                mTxtCompany.setText("您的帳號資訊");
                mTxtDepartment.setText("尚未設定正確");
                mTxtname.setText("");
                mBtnEnterBpm.setBackgroundColor(Color.GRAY);
                mBtnEnterBpm.setEnabled(false);
                mBtnSetting.setBackgroundColor(Color.RED);
            }
        }
        else
        {
            mTxtCompany.setText("");
            mTxtDepartment.setText("尚未登入系統");
            mTxtname.setText("");
            mBtnEnterBpm.setBackgroundColor(Color.GRAY);
            mBtnEnterBpm.setEnabled(false);
            mBtnSetting.setBackgroundColor(Color.RED);
        }
    }

    public void findView()
    {
        btn_checkin = (Button)findViewById(R.id.btn_checkin);
        mBtnEnterBpm = (Button) findViewById(R.id.btn_index_enterbpm);
        mBtnAbout = (Button)findViewById(R.id.btn_index_about);
        mBtnSetting = (Button)findViewById(R.id.btn_index_setting);
        mTxtCompany = (TextView)findViewById(R.id.txt_index_company);
        mTxtDepartment = (TextView)findViewById(R.id.txt_index_department);
        mTxtname = (TextView)findViewById(R.id.txt_index_name);
        mBtnBack = (Button)findViewById(R.id.btn_index_icon);
        mBtnEnterBpm.setOnClickListener(mEnterBpm);
        mBtnAbout.setOnClickListener(mAbout);
        mBtnSetting.setOnClickListener(mSetting);
        mBtnBack.setOnClickListener(mBack);
        btn_checkin.setOnClickListener(check_in);
    }
    /**
     * Returns true for every item. The home/up item finishes this screen, and no item is passed on
     * to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
            return true;
    }

    public void actionbarSetting()
    {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#218ECF")));
        view = LayoutInflater.from(this).inflate(R.layout.index_actionbar, null);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);
    }

    /**
     * If fine location is not granted, this tap only requests it with request code 0 and does
     * nothing else.
     */
    private View.OnClickListener check_in = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ContextCompat.checkSelfPermission(IndexActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(IndexActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
            } else {
                // GPS is only checked when the last server reply stored HasGps as true. Otherwise
                // check-in starts directly.
                if(preference.getBoolean("HasGps",false)){
                try {
                    //判斷GPS是否有開啟
                    LocationManager lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off, a toast is shown and the location settings screen opens
                    // instead of checking in.
                    if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Log.e(TAG, "check_in");
                        // Must be set before the thread starts, because EnterBpm reads checkin to
                        // build the URL and to choose CheckInWebview.
                        checkin="&_LinkMenu=clock";
                        Thread EnterBpmth = new Thread(EnterBpm);
                        EnterBpmth.start();
                    } else {
                        Toast.makeText(IndexActivity.this, getResources().getString(R.string.please_turn_on_location_services), Toast.LENGTH_LONG).show();
                        Intent enableGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(enableGPS);
                    }
                } catch (Exception e) {
                    Log.e("check_in Exception", e.toString());
                }
                }else {
                    checkin="&_LinkMenu=clock";
                    Thread EnterBpmth = new Thread(EnterBpm);
                    EnterBpmth.start();
                }
            }

        }

    };
    private View.OnClickListener mEnterBpm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG,"EnterBpm");
            // Clears any suffix left by an earlier check-in, so EnterBpm opens the plain login URL
            // in a browser.
            checkin="";
            Thread EnterBpmth = new Thread(EnterBpm);
            EnterBpmth.start();
        }

    };

    private View.OnClickListener mAbout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG,"About");
            Intent intent = new Intent(IndexActivity.this,AboutActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG,"Setting");
            Intent intent = new Intent(IndexActivity.this,SettingActivity.class);
            startActivity(intent);
        }

    };
    private View.OnClickListener mBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG,"Back");
            finish();
        }

    };

    /**
     * Gathers the stored credentials, the app version code and a device key into rd. It calls
     * CheckLoginForApp on this worker thread and then posts the same rd to the handler. The
     * handler reads the reply fields from rd.
     */
    Runnable GetInfo = new Runnable() {
        @Override public void run() {
            clsResultData rd = new clsResultData();

            rd.strServer = preference.getString("login_bpmserver","");
            rd.strCompID = preference.getString("login_company","");
            rd.strUserLogin = preference.getString("login_account","");
            rd.strUserPwd = preference.getString("login_password","");

            //版本码
            int versionCode = 1;
            // If the package lookup fails, versionCode keeps its default of 1.
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {}
            rd.strVrsion = Integer.toString(versionCode);

            TelephonyManager telephonyManager = (TelephonyManager)IndexActivity.this.getSystemService(Context.TELEPHONY_SERVICE );
            // Without READ_PHONE_STATE the server is not called. The handler gets code 98 instead.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                rd.intReturnValue=98;
                Message msg = new Message();
                msg.obj = rd;
                handler.sendMessage(msg);
                return;
            }
            try{
                // A null ID or any exception falls back to this device's Android ID.
                rd.strPwdKey = telephonyManager.getDeviceId();
                if(rd.strPwdKey ==null) rd.strPwdKey =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (Exception e){
                rd.strPwdKey =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            CallWebService.CheckLoginForApp(rd);
            Message msg = new Message();
            msg.obj = rd;
            handler.sendMessage(msg);
        }
    };

    /**
     * Unlike GetInfo, there is no permission check here. An exception from getDeviceId, such as a
     * SecurityException when permission is missing, falls back to the Android ID.
     */
    Runnable EnterBpm = new Runnable() {
        @Override public void run() {
            clsResultData rd = new clsResultData();
            rd.strServer = preference.getString("login_bpmserver","");
            rd.strCompID = preference.getString("login_company","");
            rd.strUserLogin = preference.getString("login_account","");
            rd.strUserPwd = preference.getString("login_password","");

            TelephonyManager telephonyManager = (TelephonyManager)IndexActivity.this.getSystemService(Context.TELEPHONY_SERVICE );

            try{
                rd.strPwdKey = telephonyManager.getDeviceId();
                if(rd.strPwdKey ==null) rd.strPwdKey =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (Exception e){
                rd.strPwdKey =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // The reply code decides the outcome. Code 2 opens the portal; any other code goes to
            // the handler.
            CallWebService.GetLoginKeyForApp(rd);

            if(rd.intReturnValue==2) {
                // The URL is built as combinUrl(server, "/login.aspx?_company=") followed by
                // company ID, strUri, the checkin suffix and "&whouse=aw". For check-in,
                // "&_LinkMenu=clock" sits just before "&whouse=aw".
                String strUrl = CallWebService.combinUrl(rd.strServer.toLowerCase(),
                        "/login.aspx?_company=") +
                        rd.strCompID + rd.strUri + checkin + "&whouse=aw";
                Log.d(TAG, strUrl);

                // An empty checkin means plain entry, which opens an external browser with
                // FLAG_ACTIVITY_NEW_TASK. Otherwise CheckInWebview is opened with the URL in the
                // "strURL" extra.
                if (checkin.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intentweb = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("strURL", strUrl);
                    intentweb.putExtras(bundle);
                    intentweb.setClass(IndexActivity.this, CheckInWebview.class);
                    startActivity(intentweb);
                }
            }else{
                Message msg = new Message();
                msg.obj = rd;
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Runs only after the Firebase token is stored. It sends the notification preferences as one
     * comma-separated string through SaveDataForAndroidApp. Its reply is not posted to the
     * handler, so nothing is shown to the user.
     */
    Runnable GetInfoFCM = new Runnable() {
        @Override public void run() {
            clsResultData rd = new clsResultData();

            rd.strServer = preference.getString("login_bpmserver","");
            rd.strCompID = preference.getString("login_company","");
            rd.strUserLogin = preference.getString("login_account","");
            rd.strUserPwd = preference.getString("login_password","");
            //版本码
            int versionCode = 1;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            rd.strVrsion = Integer.toString(versionCode);

            TelephonyManager telephonyManager = (TelephonyManager)IndexActivity.this.getSystemService(Context.TELEPHONY_SERVICE );
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                rd.intReturnValue=98;
                Message msg = new Message();
                msg.obj = rd;
                handler.sendMessage(msg);
                return;
            }
            try{
                rd.strPwdKey = telephonyManager.getDeviceId();
                if(rd.strPwdKey ==null) rd.strPwdKey =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (Exception e){
                rd.strPwdKey =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            }

            Log.d("strPwdKey ",rd.strPwdKey);
            // Compares the stored label with localized strings to get codes 1 to 3. The default
            // "無", or any text that matches none of them, gives 0.
            String StopTime = preference.getString("notification_stop_changword","無");
            int CbStop = 0;
            if (StopTime.equals(getResources().getString(R.string.stop1hr))) CbStop = 1;
            else if (StopTime.equals(getResources().getString(R.string.stop2hr))) CbStop = 2;
            else if (StopTime.equals(getResources().getString(R.string.stopto8hr))) CbStop = 3;

            // Vibrate defaults to on and remind defaults to off. Each is sent as "1" or "0".
            String str_viber = (preference.getBoolean("notification_viber",true))?"1":"0";
            Boolean remind = preference.getBoolean("notification_remind",false);
            String str_remind = (remind)?"1":"0";
            // Stays "0" when night mode is off.
            String strStopSeconds ="0";

            Boolean stop = preference.getBoolean("notification_night",false);

            // 夜間勿擾：計算開始到結束時間的秒數，跨日則結束時間加一天
            if(stop){
                // HHmm as an integer, used only to compare order. For example, "23:00" becomes
                // 2300 and "06:00" becomes 600.
                int StartTime =Integer.parseInt(preference.getString("notification_night_starttime_changword","23:00").replace(":","")) ;
                int FinishTime =Integer.parseInt(preference.getString("notification_night_finishtime_changword","06:00").replace(":","")) ;
                Calendar StartCalendar = Calendar.getInstance();
                Calendar FinishCalendar = Calendar.getInstance();


                StartCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preference.getString("notification_night_starttime_changword","23:00").split(":")[0]));
                StartCalendar.set(Calendar.MINUTE, Integer.parseInt(preference.getString("notification_night_starttime_changword","23:00").split(":")[1]));
                FinishCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preference.getString("notification_night_finishtime_changword","06:00").split(":")[0]));
                FinishCalendar.set(Calendar.MINUTE, Integer.parseInt(preference.getString("notification_night_finishtime_changword","06:00").split(":")[1]));
                // Example: start 2300 is at least finish 600, so the finish moves to tomorrow.
                // 23:00 to 06:00 is 7 h, which gives "25200". Equal times, such as 22:00 to 22:00,
                // also add a day and give 86400.
                if(StartTime>=FinishTime)   FinishCalendar.add(Calendar.DAY_OF_YEAR, 1);
                // Both calendars keep the current date and seconds, and only hour and minute are
                // replaced. Integer division drops leftover milliseconds.
                strStopSeconds = (FinishCalendar.getTimeInMillis()-StartCalendar.getTimeInMillis()) / 1000 +"";

            }
            // The fields are positional and comma-separated: account, token, remind 0/1, stop code
            // 0-3, "1", ringtone URI, vibrate 0/1, night seconds, night start. A comma inside any
            // value would shift the fields after it.
            rd.strSetting = rd.strUserLogin + ","
                    + deviceToken[0] + ","
                    + str_remind + ","
                    + CbStop + ","
                    + "1"+ ","
                    + preference.getString("notification_ringtone_uri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()) + ","
                    + str_viber + ","
                    + strStopSeconds+ ","
                    + preference.getString("nightdialog_startTime", "");
            Log.d("strSetting",rd.strSetting);
            Log.d("CbNight",strStopSeconds);
            // Called on this worker thread after strSetting is complete. The result left in rd is
            // not read afterwards.
            CallWebService.SaveDataForAndroidApp(rd);
        }
    };

}
