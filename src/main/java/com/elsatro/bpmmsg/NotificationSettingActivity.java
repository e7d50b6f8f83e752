/*
 * Shows and saves the notification preferences for a push-message account. onCreate binds the
 * layout's views and a SharedPreferences file, and each onStart copies the stored values into the
 * checkboxes and labels. Most changes start the GetInfoFCM runnable on a new thread, which builds
 * one comma-separated settings line from the widgets and preferences and hands it, with the stored
 * login data, to CallWebService. The handler then runs on the UI thread and writes every widget
 * state back to preferences only when the result value is 1. The style choice and the night times
 * are written to preferences directly, without a server call.
 */
package com.elsatro.bpmmsg;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Calendar;

public class NotificationSettingActivity extends Activity {
    private String TAG="NotificationSetting";


    View view;
    /*
    connect xml
     */
    Button mBtnStop, mBtnStyle, mBtnRingtone, mBtnNight,mBtnBack,save_btn;
    CheckBox mCbRemind, mCbViber, mCbLED, mCbRingtone, mCbNight, mCbNodisplay;

    LinearLayout mLayoutNight, mLayoutNoDisplay, mLayoutRingtone;
    /**
     * Static so the static setNightStartTime and setNightFinishTime can reach them without an
     * instance. Each onCreate reassigns them, so they point at the views of the activity created
     * last.
     */
    static TextView mTxtNightStartChangword,mTxtNightFinishChangword;
    RelativeLayout mRtLayoutNightChoose,
                   mRtLayoutRingtoneChoose,
                   mLayoutStyle,
                   mLayoutStop;
    TextView mTxtRingtoneChagneword,
             mTxtStyleChangeword,
             mTxtStopChangeword;
    /*
    Other
     */
    AlertDialog.Builder mStopDialog, mStyleDialog;
    /**
     * stopStr holds the label of the chosen stop option, not a code. GetInfoFCM maps it back to a
     * code by comparing it with the stop string resources, so only an exact match with one of
     * those strings sends a nonzero code.
     */
    String mRingtoneTitle, stopStr="";
    Uri mRingtoneUri;
    /**
     * stopTime is in milliseconds: 3600000 for one hour, or the seconds from timeCal times 1000.
     */
    long stopTime=0,stop_src_val;
    SharedPreferences preference;
    /**
     * Static for the same reason as the night labels; onCreate replaces it each time from this
     * activity's preference file.
     */
    static SharedPreferences.Editor editor;
    /**
     * A one-element final array, so the anonymous Firebase listener can assign the token. It keeps
     * its initial value until that listener runs.
     */
    final String[] deviceToken = {""};
    /**
     * Shown before each save thread starts and dismissed by the handler when the thread posts its
     * result.
     */
    private ProgressDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_setting_activity);


        actionbarSetting();


        //preference
        preference = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        stop_src_val = preference.getLong("notification_stop", 0);
        //editor for get and set sharePreference
        editor = preference.edit();

        //find and set onclick listener
        findView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restores the checkboxes first. The isStart flag keeps the listeners that setChecked
        // fires from starting a save during this first pass.
        setPreference();

        // These four fields are what GetInfoFCM sends and what the handler writes back, so they
        // are reloaded on every start. With nothing stored, the ringtone falls back to the system
        // default notification sound URI.
        stopStr = preference.getString("notification_stop_changword", "無");
        stopTime = preference.getLong("notification_stop", 0);

        mRingtoneUri = Uri.parse(preference.getString("notification_ringtone_uri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        mRingtoneTitle = preference.getString("notification_ringtone_changword", "預設鈴聲");


    }


    /*
    find all view which has its id
     */
    public void findView() {
        loadingDialog = new LoadingDialog(this);

        mBtnStop = findViewById(R.id.btn_notification_stop);
        mBtnStyle = findViewById(R.id.btn_notification_style);
        mBtnRingtone = findViewById(R.id.btn_notification_ringtone);
        mBtnNight = findViewById(R.id.btn_notification_night);
        mCbRemind = findViewById(R.id.cb_notification_remind);
        mCbViber = findViewById(R.id.cb_notification_viber);
        mCbLED = findViewById(R.id.cb_notification_led);
        mCbRingtone = findViewById(R.id.cb_notification_ringtone);
        mCbNight = findViewById(R.id.cb_notification_night);
        mCbNodisplay = findViewById(R.id.cb_notification_nodisplay);

        mTxtStopChangeword = findViewById(R.id.txt_notification_stop_changword);
        mTxtStyleChangeword = findViewById(R.id.txt_notification_style_changword);
        mTxtRingtoneChagneword = findViewById(R.id.txt_notification_ringtone_changword);
        mTxtNightStartChangword = findViewById(R.id.txt_notification_night_starttime_changword);
        mTxtNightFinishChangword = findViewById(R.id.txt_notification_night_finishtime_changword);

        mLayoutStop = findViewById(R.id.layout_notification_stop);
        mLayoutStyle = findViewById(R.id.layout_notification_style);
        mLayoutRingtone = findViewById(R.id.layout_notification_ringtone);
        mRtLayoutRingtoneChoose = findViewById(R.id.RtLayout_ringtone_choose);
        mRtLayoutNightChoose = findViewById(R.id.RtLayout_night_choose);

        mBtnBack = findViewById(R.id.btn_notification_setting_icon);
        save_btn = findViewById(R.id.save_btn);

        mLayoutNight = findViewById(R.id.layout_notification_night);
        mLayoutNoDisplay = findViewById(R.id.layout_notification_nodisplay_show);
        //set listener
        mBtnStop.setOnClickListener(mStop);
        mBtnStyle.setOnClickListener(mStyle);
        mBtnRingtone.setOnClickListener(mRingtone);
        mBtnNight.setOnClickListener(mNight);
        mCbRemind.setOnCheckedChangeListener(mRemind);
        mCbViber.setOnCheckedChangeListener(mViber);
        mCbLED.setOnCheckedChangeListener(mLED);
        mCbRingtone.setOnCheckedChangeListener(mRingtoneCB);
        mCbNight.setOnCheckedChangeListener(mNightCB);
        mCbNodisplay.setOnCheckedChangeListener(mNodisplay);

        mBtnBack.setOnClickListener(mBack);

        // Opens the system settings page for this app's notification channel with the given ID.
        // The button is made visible only on Android O and later, where this settings action
        // exists.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "fcm_fallback_notification_channel");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplication().getPackageName());
                startActivity(intent);
            }
        });
        // [START log_reg_token]
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                deviceToken[0] = instanceIdResult.getToken();
                Log.d("deviceToken", deviceToken[0]);
            }
        });
        // [END log_reg_token]
    }


    private View.OnClickListener mStop = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            createStopDialog();
            Log.e(TAG, "Stop");
        }
    };
    private View.OnClickListener mStyle = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            createStyleDialog();
            Log.e(TAG, "Style");
        }
    };
    private View.OnClickListener mRingtone = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "Set Ringtone");
            doPickRingtone();
        }
    };
    private View.OnClickListener mNight = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {


            createNightDialog();
            Log.e(TAG, "Setting");
        }
    };

    private View.OnClickListener mBack = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting isEnd makes the handler close the activity after a save that returns 1. On
            // result 0 a toast appears and the screen stays open.
            loadingDialog.show();
            isEnd = true;
            new Thread(GetInfoFCM).start();
            Log.e(TAG, "Back");

        }
    };

    /**
     * Whenever the remind state changes, shows or hides the stop, night and no-display rows, then
     * starts a save unless the first restore pass is still running.
     */
    private CheckBox.OnCheckedChangeListener mRemind = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("mRemind", "mRemind");
            if(mCbRemind.isChecked()){
                mLayoutStop.setVisibility(LinearLayout.VISIBLE);
                mLayoutNight.setVisibility(LinearLayout.VISIBLE);
                mLayoutNoDisplay.setVisibility(LinearLayout.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel-settings button appears only on O and later. The unchecked
                    // branch hides it on every version.
                    save_btn.setVisibility(Button.VISIBLE);
                }
            }else{
                // INVISIBLE keeps the rows' space in the layout, while the save button is removed
                // with GONE.
                mLayoutStop.setVisibility(LinearLayout.INVISIBLE);
                mLayoutNight.setVisibility(LinearLayout.INVISIBLE);
                mLayoutNoDisplay.setVisibility(LinearLayout.INVISIBLE);
                save_btn.setVisibility(Button.GONE);
            }
            if (isStart) return;
            loadingDialog.show();
            new Thread(GetInfoFCM).start();
        }
    };

    private CheckBox.OnCheckedChangeListener mViber = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("mViber", "mViber");
        }
    };

    /**
     * Only toggles the ringtone chooser row and starts no save. The checked state is written to
     * preferences by the handler at the next successful save.
     */
    private CheckBox.OnCheckedChangeListener mRingtoneCB = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("mRingtoneCB", "mRingtoneCB");
            if(mCbRingtone.isChecked()){
                mRtLayoutRingtoneChoose.setVisibility(RelativeLayout.VISIBLE);
            }else{
                mRtLayoutRingtoneChoose.setVisibility(RelativeLayout.GONE);
            }
        }
    };


    private CheckBox.OnCheckedChangeListener mLED = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    private CheckBox.OnCheckedChangeListener mNightCB = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("mNightCB", "mNightCB");
            // The night time-range row is shown only while night mode is checked. A change then
            // starts a save, because the night range is part of the settings line.
            if (mCbNight.isChecked()) {
                mRtLayoutNightChoose.setVisibility(RelativeLayout.VISIBLE);
            } else {
                mRtLayoutNightChoose.setVisibility(RelativeLayout.GONE);
            }
            // 夜間免打擾有選中更新

            if (isStart) return;
            loadingDialog.show();
            new Thread(GetInfoFCM).start();
        }
    };
    private CheckBox.OnCheckedChangeListener mNodisplay = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("mNodisplay", "mNodisplay");
            // Starts a save like the other toggles. The checkbox state reaches preferences only
            // when the handler receives result 1.
            if (isStart) return;
            loadingDialog.show();
            new Thread(GetInfoFCM).start();
        }
    };


    /*
    show the style choosing option
    use dialog to provide different option for different style
     */
    public void createStyleDialog() {
        Log.d("createStyleDialog", "createStyleDialog");
        // Unlike the stop dialog, a style choice is committed at once and never goes through the
        // server. The label is then read back from preferences, defaulting to the status-bar text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{getString(R.string.style_notify_statusbar),
                                      getString(R.string.style_notify_dialog),
                                      getString(R.string.style_notify_statusbardialog)};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Log.e(TAG, "select which " + i);
                switch (i) {
                    case 0:
                        // Stores the item index, 0 to 2, in the same order as the items array,
                        // together with its display text.
                        editor.putInt("notification_style", i);
                        editor.putString("notification_style_changword", getString(R.string.style_notify_statusbar));
                        break;
                    case 1:
                        editor.putInt("notification_style", i);
                        editor.putString("notification_style_changword", getString(R.string.style_notify_dialog));
                        break;
                    case 2:
                        editor.putInt("notification_style", i);
                        editor.putString("notification_style_changword", getString(R.string.style_notify_statusbardialog));
                        break;
                    default:
                        break;
                }
                // commit writes synchronously, so the getString on the next line already sees the
                // new label.
                editor.commit();
                mTxtStyleChangeword.setText(preference.getString("notification_style_changword", getString(R.string.style_notify_statusbar)));
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /*
    show the stop recive option
     */
    public void createStopDialog() {
        Log.d("createStopDialog", "createStopDialog");
        //為了顯示checked loading
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The item order fixes the switch cases: 0 is one hour, 1 is two hours, 2 is until eight
        // o'clock and 3 clears the stop.
        String[] items = new String[]{getString(R.string.stop1hr),
                                      getString(R.string.stop2hr),
                                      getString(R.string.stopto8hr),
                                      getString(R.string.cancel)};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Log.e(TAG, "select which " + i);
                long timeCounter = 0;
                switch (i) {
                    case 0:
                        stopStr = getString(R.string.stop1hr);
                        // 3600000 ms is one hour; case 1 gives 7200000 ms.
                        stopTime = 3600000;
                        break;
                    case 1:
                        stopStr = getString(R.string.stop2hr);
                        stopTime = 2* 3600000;
                        break;
                    case 2:
                        // For example, at 20:15:00 timeCal returns 42300 seconds, so stopTime
                        // becomes 42300000 ms, that is 11 h 45 m.
                        timeCounter = timeCal();
                        timeCounter = timeCounter * 1000; //second to milliseconde
                        stopStr = getString(R.string.stopto8hr);
                        stopTime = timeCounter;
                        Log.d(TAG, "To tomorrow eight interval" + timeCal());
                        break;
                    case 3:
                        // This text matches none of the stop strings, so GetInfoFCM sends stop
                        // code 0 for it.
                        stopStr = "無";
                        stopTime = 0;
                        break;
                    default:
                        break;
                }
                // The fields and label change before the server answers. The new stop values reach
                // preferences only if the handler receives result 1.
                mTxtStopChangeword.setText(stopStr);
                loadingDialog.show();
                new Thread(GetInfoFCM).start();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /*
    show the night do not disturb setting
     */
    public void createNightDialog() {
        Log.d("createNightDialog", "createNightDialog");
        Intent intent = new Intent(this,NightDialogActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen without starting a save. The method reports every item
        // as handled.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    private void doPickRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        // Lists the default sound but not a silent option, and limits the picker to notification
        // sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        // Preselects the stored URI, or the system default notification URI when nothing is stored
        // yet.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, preference.getString("notification_ringtone_uri", null)==null? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION):Uri.parse(preference.getString("notification_ringtone_uri",null)));

        // Request code 1. onActivityResult does not check it, because this is the only call in
        // this class that starts an activity for a result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without touching the current ringtone fields.
        if (resultCode != RESULT_OK) {
            return;
        }
        Log.e(TAG, "requestCode " + requestCode);
        Log.e(TAG, "resultCode " + resultCode);
        Log.e(TAG, "data " + data);
        mRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // The label shown is the ringtone's title as the system reports it, not the raw URI.
        mRingtoneTitle = RingtoneManager.getRingtone(this, mRingtoneUri).getTitle(this);

        Log.d(TAG, "RingtoneUri " + mRingtoneUri);
        Log.d(TAG, "RingTitle " + mRingtoneTitle);
        // Picking a ringtone starts no save. The URI and title are written to preferences only by
        // the next successful save.
        mTxtRingtoneChagneword.setText(mRingtoneTitle);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void setPreference(){
        // setChecked fires the listeners whenever the value changes; while isStart is true, during
        // this first pass, they start no GetInfoFCM.
        mCbRemind.setChecked(preference.getBoolean("notification_remind", true));
        // setChecked fires a listener only when the value actually changes, so visibility is set
        // here directly for the case where the stored value equals the current one.
        if(mCbRemind.isChecked()){
            mLayoutStop.setVisibility(LinearLayout.VISIBLE);
            mLayoutNight.setVisibility(LinearLayout.VISIBLE);
            mLayoutNoDisplay.setVisibility(LinearLayout.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                save_btn.setVisibility(Button.VISIBLE);
            }
        }else{
            mLayoutStop.setVisibility(LinearLayout.INVISIBLE);
            mLayoutNight.setVisibility(LinearLayout.INVISIBLE);
            mLayoutNoDisplay.setVisibility(LinearLayout.INVISIBLE);
            save_btn.setVisibility(Button.GONE);
        }
        mCbViber.setChecked(preference.getBoolean("notification_viber", true));
        mCbLED.setChecked(preference.getBoolean("notification_led", true));
        mCbNight.setChecked(preference.getBoolean("notification_night", false));
        if(mCbNight.isChecked()){
            mRtLayoutNightChoose.setVisibility(RelativeLayout.VISIBLE);
        }else{
            mRtLayoutNightChoose.setVisibility(RelativeLayout.GONE);
        }


        mCbRingtone.setChecked(preference.getBoolean("notification_ringtone", true));
        if(mCbRingtone.isChecked()){
            mRtLayoutRingtoneChoose.setVisibility(RelativeLayout.VISIBLE);
        }else{
            mRtLayoutRingtoneChoose.setVisibility(RelativeLayout.GONE);
        }


        mCbNodisplay.setChecked(preference.getBoolean("notification_notdisplay", false));
        // Label defaults when nothing is stored: the status-bar style text, the stored no-stop
        // text, the default-ringtone text, and 23:00 to 06:00.
        mTxtStyleChangeword.setText(preference.getString("notification_style_changword", getString(R.string.style_notify_statusbar)));
        mTxtStopChangeword.setText(preference.getString("notification_stop_changword", "無"));
        mTxtRingtoneChagneword.setText(preference.getString("notification_ringtone_changword", "預設鈴聲"));
        mTxtNightStartChangword.setText(preference.getString("notification_night_starttime_changword","23:00"));
        mTxtNightFinishChangword.setText(preference.getString("notification_night_finishtime_changword","06:00"));
        // From here on, checkbox changes start saves.
        isStart = false;


    }

    /**
     * Created on the UI thread without a Looper argument, so it binds to that thread's looper.
     * Messages posted from the save thread are therefore handled where the views may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            clsResultData objResult = (clsResultData) msg.obj;
            // Result 0 shows the message from the result object and keeps the stored settings
            // unchanged. Any value other than 0 or 1, such as the 98 set when phone-state
            // permission is missing, only closes the loading dialog.
            if (objResult.intReturnValue == 0) {
                Toast.makeText(NotificationSettingActivity.this, objResult.strMessage, Toast.LENGTH_LONG).show();
                return;
            }
            if (objResult.intReturnValue == 1) {
                //設定
                editor.putString("notification_stop_changword",stopStr);
                editor.putLong("notification_stop",stopTime);
                editor.putBoolean("notification_remind",mCbRemind.isChecked());
                editor.putBoolean("notification_viber", mCbViber.isChecked());
                editor.putBoolean("notification_ringtone",mCbRingtone.isChecked());
                editor.putBoolean("notification_led",mCbLED.isChecked());
                editor.putBoolean("notification_night",mCbNight.isChecked());
                editor.putBoolean("notification_notdisplay",mCbNodisplay.isChecked());
                editor.putString("notification_ringtone_uri",mRingtoneUri.toString());
                editor.putString("notification_ringtone_changword",mRingtoneTitle);
                editor.commit();
                // isEnd is set only by the back button, so toggles and the stop dialog keep the
                // screen open after a successful save.
                if(isEnd){
                    finish();
                }
                return;
            }
        }

    };

    /*
    seconds from now until the next 8:00
     */
    private long timeCal(){
        // For example, at 06:30:00 hour is 6, so the early branch applies: 28800 − 23400 = 5400 s.
        // At 20:15:00 the other branch gives 115200 − 72900 = 42300 s.
        Calendar calendar = Calendar.getInstance();
        long hour = calendar.get(Calendar.HOUR_OF_DAY);
        /*calculate the day condition*/
        boolean isEarly = hour < 8;
        /*convert hr and min and sec into second*/
        long programCalSecond = hour * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        if (isEarly) {
            //before 8:00, count up to today's 8:00
            return 60 * 60 * 8 - programCalSecond;
        } else {
            //otherwise count the rest of today plus tomorrow up to 8:00
            long tomorrowSecond = 24 * 3600 + 8 * 3600;
            return tomorrowSecond - programCalSecond;
        }


    }


    /**
     * Cleared at the end of setPreference and never set again, so the checkboxes restored by the
     * first onStart start no save.
     */
    boolean isStart = true;
    /**
     * Set by the back button and read by the handler after a successful save.
     */
    boolean isEnd = false;
    /**
     * Runs on its own thread. It gathers credentials, device data and the current settings into
     * one result object, calls the web service, then posts that object to the handler.
     */
    Runnable GetInfoFCM = new Runnable() {
        @Override
        public void run() {
            // During the first restore pass it closes the loading dialog and returns without
            // contacting the server.
            if(isStart){
                loadingDialog.dismiss();
                return;
            }
            clsResultData obj = new clsResultData();
            // Each login field falls back to an empty string when nothing is stored.
            obj.strServer = preference.getString("login_bpmserver", "");
            obj.strCompID = preference.getString("login_company", "");
            obj.strUserLogin = preference.getString("login_account", "");
            obj.strUserPwd = preference.getString("login_password", "");
            // If the package lookup fails, version 1 is sent.
            int versionCode = 1;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }

            obj.strVrsion = Integer.toString(versionCode);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);//get telephonyManager
            // Without READ_PHONE_STATE it posts result 98 and returns before any server call, so
            // the handler only closes the loading dialog.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                obj.intReturnValue = 98;
                Message msg = new Message();
                msg.obj = obj;
                handler.sendMessage(msg);
                return;
            }
            try {
                // getDeviceId can return null or throw; both cases fall back to the Android ID.
                obj.strPwdKey = telephonyManager.getDeviceId();//get string of device ID

                // getDeviceId can return null or throw; both cases fall back to this device's
                // Android ID.
                if (obj.strPwdKey == null) {
                    obj.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                obj.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Maps the stop label to the code sent: "1" for one hour, "2" for two hours, "3" for
            // until eight o'clock, and "0" for anything else, including the cleared text.
            String stop = "0";
            if (stopStr.equals(getResources().getString(R.string.stop1hr))) {
                stop = "1";
            } else if (stopStr.equals(getResources().getString(R.string.stop2hr))) {
                stop = "2";
            } else if (stopStr.equals(getResources().getString(R.string.stopto8hr))) {
                stop = "3";
            } else {
                stop = "0";
            }

            String vibrate = (mCbViber.isChecked()) ? "1" : "0";
            // offDis carries the remind checkbox, not night mode.
            String offDis = (mCbRemind.isChecked()) ? "1" : "0";
            String offDisTime = "0";

            if(mCbNight.isChecked()){
                int nightStartTime, nightFinishTime;
                Calendar startTime, finishTime;

                // Drops the colon, so "23:00" becomes 2300 and "06:00" becomes 600. Only these
                // integers decide whether the range crosses midnight.
                nightStartTime = Integer.parseInt(preference.getString("notification_night_starttime_changword","23:00").replace(":",""));
                nightFinishTime = Integer.parseInt(preference.getString("notification_night_finishtime_changword","06:00").replace(":",""));

                startTime = Calendar.getInstance();
                finishTime = Calendar.getInstance();

                // The stored times must be in hour:minute form, because each one is split on the
                // colon and both halves are parsed as integers. Both calendars keep the current
                // seconds, so those cancel out in the difference.
                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preference.getString("notification_night_starttime_changword","23:00").split(":")[0]));
                startTime.set(Calendar.MINUTE, Integer.parseInt(preference.getString("notification_night_starttime_changword","23:00").split(":")[1]));
                finishTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preference.getString("notification_night_finishtime_changword","06:00").split(":")[0]));
                finishTime.set(Calendar.MINUTE, Integer.parseInt(preference.getString("notification_night_finishtime_changword","06:00").split(":")[1]));
                // For 23:00 to 06:00, 2300 ≥ 600 moves the finish to the next day, which gives 7
                // h. For 01:00 to 05:00 the range stays on one day. Equal times also roll over, so
                // they give a full 86400 s.
                if(nightStartTime >= nightFinishTime){
                    finishTime.add(Calendar.DATE, 1);
                }
                // Length of the quiet period in seconds, for example 25200 for 23:00 to 06:00,
                // sent as text.
                offDisTime = ((finishTime.getTimeInMillis()-startTime.getTimeInMillis())/1000) + "";


            }else{
                offDisTime = "0";
            }
            String showDetail = "1";

            //UserAccount,DeviceToken,PushNotification,AlertTime,ShowDetail,RingTone,Vibrate,OffDisTime
            obj.strSetting = obj.strUserLogin + "," + deviceToken[0] + "," + offDis + "," + stop + "," + showDetail + "," + mRingtoneUri.toString() + "," + vibrate + "," + offDisTime + "," + preference.getString("nightdialog_startTime","23:00");
            Log.d("strSetting", obj.strSetting);
            Log.d("CbNight", offDisTime);
            CallWebService.SaveDataForAndroidApp(obj);


            // Posted through the handler, so the dialog dismissal and any preference writes happen
            // on the UI thread.
            Message msg = new Message();
            msg.obj = obj;
            handler.sendMessage(msg);

        }
    };

    /**
     * Updates the shared start-time label and commits the value at once. The value must be in
     * hour:minute form for GetInfoFCM to parse it.
     */
    public static void setNightStartTime(String time){
        mTxtNightStartChangword.setText(time);
        editor.putString("notification_night_starttime_changword",time);
        editor.commit();
    }
    /**
     * Same as the start-time setter, for the finish time.
     */
    public static void setNightFinishTime(String time){
        mTxtNightFinishChangword.setText(time);
        editor.putString("notification_night_finishtime_changword",time);
        editor.commit();
    }
    /**
     * Needs an action bar to be present, because getActionBar is used without a null check. It
     * shows the up button and replaces the title area with a custom inflated layout.
     */
    public void actionbarSetting(){
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#218ECF")));
        view = LayoutInflater.from(this).inflate(R.layout.notification_setting_actionbar, null);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);
    }
}
