/*
 * Runs as a started service that, each time it is started, reloads notification settings and login
 * data from shared preferences, schedules the nightly quiet-period alarms and, when reminders are
 * enabled, polls the server on a background thread. The server's return code chooses the outcome.
 * Code 1 alerts the user by status-bar notification, dialog activity or both, according to the
 * stored style, unless the quiet flag holds it back. Code 2 posts a notification that opens a
 * download link, and code 4 posts one that opens the login screen and stops the service.
 * getSetting copies all settings into instance fields before the thread starts, and the thread and
 * the show methods read them from there. Every notification is posted with id 0, so a newer one
 * replaces an older one.
 */
package com.elsatro.bpmmsg;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Timer;

public class NotificationCenterService extends Service  {
	
	private String TAG = "NotificationService";
	
	private boolean DEBUG = true;
	private boolean m_bVibration = false;
	private boolean m_bRingTone = false;
	private boolean m_bLight = false;
	private boolean m_bRemind = false;
	private int m_nNotificationType = 0;	//0:通知列 1:對話盒 2:通知列+對話盒
	/**
	 * Polling period in milliseconds as loaded by getSetting, defaulting to 300000 (5 minutes).
	 */
	private long m_nNotificationInterval = 0;
	private boolean m_binNoInterferenceNight = false;
	/**
	 * Static, so one value is shared by every instance of this service in the process; getSetting
	 * reloads it from the Night_Intervel_Flag preference on each start, and notifyUser reads it to
	 * hold back alerts.
	 */
	private static boolean m_binNoInterferenceeNightinterval;
	private String m_sTitle = "";
	/**
	 * Stored stop value as loaded by getSetting; onStartCommand may reset the stored preference to
	 * 0 after this read.
	 */
	private long m_nStopInterval = 0;
	/**
	 * When true and the style is 0, a status-bar alert first wakes the screen through setScreenOn.
	 */
	private boolean m_bScreenOn = false;

	/**
	 * Quiet period boundaries in 24-hour form, loaded with defaults 23:00 start and 06:00 end;
	 * setupNoInterferenceinNight may rewrite an end of 0:00 to 24:00.
	 */
	int m_nNoInterferenceNightStartTime_h=0;
	int m_nNoInterferenceNightStartTime_m=0;
	int m_nNoInterferenceNightEndTime_h=0;
	int m_nNoInterferenceNightEndTime_m=0;
	private String  m_audiotpath = "";

	Handler m_Handler = null;
	Timer m_Timer = null;
	SharedPreferences m_preference = null;
	AlertDialog m_alert = null;

	/**
	 * Login and device values copied into every server request by notifyUser; getSetting fills all
	 * six before the request thread starts.
	 */
	String m_strServer = ""; 
	String m_strCompID = ""; 
	String m_strUserLogin = ""; 
	String m_strUserPwd = "";
	String m_strVrsion = "";
	String m_strPwdKey = "";

	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {               
        }
    };
	
	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(0, null);
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		if(DEBUG) Log.e("Jay", "Jay_Debug onDestroy");
		super.onDestroy();
	}
@Override
	
	public int onStartCommand(Intent intent, int flags, int startId) {       		
	if(DEBUG) Log.e("Jay", "Jay_Debug start service");
		// Settings must load first, since notifyUser and every show method read the fields
		// getSetting fills.
		if(getSetting())//取得設定值
		{           				
			if(m_bRemind){
				notifyUser();
				// After a check is started, a nonzero stored stop value is cleared to 0 and its
				// display label replaced; a zero value is left as is, so no write happens.
				SharedPreferences _preference = getSharedPreferences(PublicParameter.PREFS_NAME, MODE_PRIVATE);
				long nNotificationStop = _preference.getLong(PublicParameter.Notification_Stop, 0);
				if(nNotificationStop!=0){
					SharedPreferences.Editor editor = _preference.edit();
					if (editor != null) 
					{
						editor.putLong(PublicParameter.Notification_Stop,0);
						editor.putString(PublicParameter.Notification_Stop_Changword,"無");
						editor.commit();
					}
				}
			}            			
		}
		return super.onStartCommand(intent, flags, startId);
	}	
	
	private void notifyUser() 
	{              
		//檢查訊息是否更新       			
		(new Thread() {	
			// Creates a new thread on each call so the server query and its follow-up run off the
			// main thread where the service callbacks run.
			public void run() 
			{  
				Log.d(TAG, "TimerTask");
				// Built from the fields loaded by getSetting; after the query call, the code reads
				// intReturnValue and the message fields back from this same object.
				clsResultData _DocData = new clsResultData();
				_DocData.strServer = m_strServer;
				_DocData.strCompID = m_strCompID;
				_DocData.strUserLogin = m_strUserLogin;
				_DocData.strUserPwd = m_strUserPwd;
				_DocData.strVrsion = m_strVrsion;
				_DocData.strPwdKey = m_strPwdKey;
					
				try
				{ 							
					CallWebService.GetQueryDataForApp(_DocData);
					Log.d(TAG, "intReturnValue : " + _DocData.intReturnValue );
					Boolean bUpdate = false;

					// Return codes other than 1, 2 and 4 leave bUpdate false and produce no alert.
					switch (_DocData.intReturnValue) {
				    case 1://更新訊息
				    	// Code 1 sends an update call with the same data, and it is the only case
				    	// that goes on to alert the user below.
				    	CallWebService.UpdateDataForApp(_DocData);
				    	
				    	bUpdate = true;
				        break;
				    case 2://發現新版本
				    	showDownloadNotification(_DocData);
				        break;				   
				    case 4:
				    	// Code 4 posts a tap-to-open notification for the login screen showing
				    	// strMessage unsplit, then stops this service.
				    	Notification _DefaultNotification = new Notification();  
				    	_DefaultNotification.icon = R.drawable.logo_notication;
				    	_DefaultNotification.tickerText = _DocData.strMessage;
						Intent _nowIntent = new Intent(NotificationCenterService.this, LoginActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings a running login activity forward
						// instead of stacking a new one.
						_nowIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				    	// FLAG_CANCEL_CURRENT drops any earlier matching pending intent with
				    	// request code 0 before making a new one.
				    	PendingIntent _pendingNowIntent = PendingIntent.getActivity(NotificationCenterService.this, 0, _nowIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);              	
						Notification.Builder mBuilder = new Notification.Builder(NotificationCenterService.this);                 	
						mBuilder.setContentTitle("Acme BPM");
						mBuilder.setContentText(_DocData.strMessage);
						mBuilder.setSmallIcon(R.drawable.logo_notication);
						mBuilder.setContentIntent(_pendingNowIntent);
						Notification _NotificationDownload = mBuilder.getNotification();
				    	_NotificationDownload.flags = Notification.FLAG_AUTO_CANCEL;
						NotificationManager _notificationManager = (NotificationManager) NotificationCenterService.this.getSystemService(NOTIFICATION_SERVICE);
						_notificationManager.notify(0, _NotificationDownload);
				    	stopSelf();
				        break; 
				    }

					// Alerts only for code 1, and only if night mode is off or the static quiet
					// flag is false; for example, night mode on with the flag true gives no alert,
					// while night mode off alerts regardless of the flag.
					if(bUpdate == true && (!m_binNoInterferenceNight || !m_binNoInterferenceeNightinterval))
					{
						switch(m_nNotificationType)
						{
						case 0:
							// Screen wake applies only to the status-bar style.
							if(m_bScreenOn == true){
								setScreenOn();

							}
							showDefaultNotification(_DocData);
							break;
						case 1:
							showDialogNotification(_DocData);
							break;
						case 2:
							showBothNotification(_DocData);
							break;
						}
					}
				}
				catch(Exception e)
				{
					// Any failure in the web calls or in building an alert, such as a message with
					// too few parts, ends this check with only a log line.
					Log.d(TAG, "Exception : " +  e.toString());
				}
				
			}
			
		}).start();
	}  	
	
	//產生兩種通知
	private void showBothNotification(clsResultData _DocData) {		
		// Posts the status-bar alert before launching the dialog; with style 2,
		// showDefaultNotification skips sound and light, which leaves the ringtone to
		// showDialogNotification.
		showDefaultNotification(_DocData);
		showDialogNotification(_DocData);
	}
	
	//產生對話盒
	private void showDialogNotification(clsResultData _DocData) {	
	
		// Vibrates for 1000 ms directly because the dialog activity carries no notification; with
		// style 2 the status-bar notification also sets default vibration, so both vibrate.
		if(m_bVibration)
		{		
			((Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
		}	
		
		//判斷是否要鈴聲
		if(m_bRingTone)
		{			
			// An empty stored ringtone URI means the system default notification sound; otherwise
			// the stored URI string is parsed and played.
			if (m_audiotpath.equals("")) {
				Uri _NotificationURi = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone _Ringtone = RingtoneManager.getRingtone(getApplicationContext(), _NotificationURi);
				_Ringtone.play();
			}else{
				Uri _NotificationURi = Uri.parse(m_audiotpath);
				Ringtone _Ringtone = RingtoneManager.getRingtone(getApplicationContext(), _NotificationURi);
				_Ringtone.play();
			}
	
		}	
	    // Passes the login data and strMessage2 to the dialog; the company ID travels under the
	    // key vstrCompID, which the receiving side must read by that exact name.
	    Intent _intent = new Intent(this, DialogActivity.class);//執行該Intent
		_intent.putExtra("strServer", _DocData.strServer); 
		_intent.putExtra("vstrCompID", _DocData.strCompID); 
		_intent.putExtra("strUserLogin", _DocData.strUserLogin); 
		_intent.putExtra("strUserPwd", _DocData.strUserPwd);
		_intent.putExtra("strPwdKey", _DocData.strPwdKey);
		_intent.putExtra("Message", _DocData.strMessage2); 
		// NEW_TASK is needed to start an activity from a service context, which has no task of its
		// own.
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(_intent);//跳出對話盒	    
	}
	
	/**
	 * Shows a test alert dialog from the service; it is built once and kept in m_alert, and on
	 * later calls the shown instance is cancelled and the same one shown again.
	 */
	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Test!");
		builder.setMessage("Close!");
		// sure
		builder.setPositiveButton("sure", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		// cancel
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		
		if (m_alert == null) {
			m_alert = builder.create();
		} else {
			m_alert.cancel();
		}
		
		m_alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		m_alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		m_alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A service has no activity window, so the dialog is given the system-alert window type in
		// order to appear.
		m_alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		m_alert.show();
	}            
        			            
	private void setScreenOn() {
		PowerManager pm = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);

		// A full wake lock is taken only while the screen is off; ACQUIRE_CAUSES_WAKEUP turns the
		// screen on at acquire time.
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			wl.acquire(10 * 1000); // released by itself; the screen then keeps its own timeout
		}
	}           			
	private void showDefaultNotification(clsResultData _DocData)   
	{
		String strTitleMsg[];	
		// strMessage is expected as three parts joined by ":;:"; for example, "A:;:B:;:C" gives
		// title A, text and ticker B, and C passed to the receiver. With fewer than three parts
		// the index throws, and notifyUser's catch logs it.
		strTitleMsg = _DocData.strMessage.split(":;:");
		Notification _DefaultNotification = new Notification();  
		_DefaultNotification.icon = R.drawable.logo_notication;
		_DefaultNotification.tickerText = strTitleMsg[1];	
		
	    Intent _intent= new Intent(this, GetNowUriReceiver.class);
	    _intent.putExtra("strServer", _DocData.strServer); 
	    _intent.putExtra("vstrCompID", _DocData.strCompID); 
	    _intent.putExtra("strUserLogin", _DocData.strUserLogin); 
	    _intent.putExtra("strUserPwd", _DocData.strUserPwd);
	    _intent.putExtra("strPwdKey", _DocData.strPwdKey);
	    _intent.putExtra("Message", strTitleMsg[2]); 
	    // A tap sends a broadcast to GetNowUriReceiver rather than opening an activity;
	    // FLAG_UPDATE_CURRENT overwrites the extras of an existing request-code-0 intent, so the
	    // latest message is the one delivered.
	    PendingIntent pintent = PendingIntent.getBroadcast(this, 0,_intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    
		Notification.Builder mBuilder = new Notification.Builder(this);                 	
		mBuilder.setContentTitle(strTitleMsg[0]);
		mBuilder.setContentText(strTitleMsg[1]);
		mBuilder.setSmallIcon(R.drawable.logo_notication);
		mBuilder.setContentIntent(pintent);
		// The builder result replaces the object made above, so vibration, sound and light must be
		// applied after this line.
		_DefaultNotification = mBuilder.getNotification();									
		if(m_bVibration)
		{		
			_DefaultNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}	      		            			
		//判斷是否要震動、鈴聲、閃光
		if(m_bRingTone && m_nNotificationType!=2)//如果是兩種方式一起的話,鈴聲就不要再來一次
		{			
			if (m_audiotpath.equals("")) {
				_DefaultNotification.defaults |= Notification.DEFAULT_SOUND;
			}else{
				_DefaultNotification.sound = Uri.parse(m_audiotpath);	
			}
		}
		
		if(m_bLight && m_nNotificationType!=2)//如果是兩種方式一起的話,燈光就不要再來一次
		{		
			// Blinks 500 ms on and 300 ms off; no LED colour is set here, unlike in the download
			// notification.
			_DefaultNotification.ledOnMS = 500; //ms	  
			_DefaultNotification.ledOffMS = 300; //ms
			_DefaultNotification.flags =_DefaultNotification.flags | Notification.FLAG_SHOW_LIGHTS;
		}
		// AUTO_CANCEL removes the notification when tapped; it is ORed in so that the light flag
		// set above is kept.
		_DefaultNotification.flags = _DefaultNotification.flags |Notification.FLAG_AUTO_CANCEL;
		NotificationManager _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
		// Id 0 is shared with this service's other notifications, so this replaces whatever it
		// posted last.
		_notificationManager.notify(0, _DefaultNotification);    				
	
	}            			
	/**
	 * Used for return code 2; the link is built from the stored server and the returned strUri,
	 * and any app that handles ACTION_VIEW for it can open it.
	 */
	private void showDownloadNotification(clsResultData _DocData) {			
		Notification _NotificationDownload = new Notification();  
	    _NotificationDownload.icon = R.drawable.logo_notication;
	    _NotificationDownload.tickerText = getResources().getString(R.string.download_messages);
	    
	    Intent _intent = new Intent(Intent.ACTION_VIEW);
	    _intent.setData(Uri.parse(CallWebService.combinUrl(m_strServer, _DocData.strUri)));

	    PendingIntent pintent = PendingIntent.getActivity(this, 0,_intent,PendingIntent.FLAG_IMMUTABLE);
	    m_sTitle = getResources().getString(R.string.app_name);
		Notification.Builder mBuilder = new Notification.Builder(this);                 	
		mBuilder.setContentTitle(m_sTitle);
		mBuilder.setContentText(getResources().getString(R.string.download_messages));
		mBuilder.setSmallIcon(R.drawable.logo_notication);
		mBuilder.setContentIntent(pintent);
		_NotificationDownload = mBuilder.getNotification();									

		// Unlike showDefaultNotification, this applies vibration, sound and light whatever the
		// notification style.
		if(m_bVibration)
		{		
			_NotificationDownload.defaults |= Notification.DEFAULT_VIBRATE;
		}	      		            			
		
		//判斷是否要震動、鈴聲、閃光
		if(m_bRingTone)
		{			
			if (m_audiotpath.equals("")) {
				_NotificationDownload.defaults |= Notification.DEFAULT_SOUND;
			}else{
				_NotificationDownload.sound = Uri.parse(m_audiotpath);	
			}
		}	

		if(m_bLight)
		{					
			_NotificationDownload.ledARGB = 0x0000FF00;
			_NotificationDownload.ledOnMS = 300; //ms
			_NotificationDownload.ledOffMS = 1000; //ms
			_NotificationDownload.flags =_NotificationDownload.flags | Notification.FLAG_SHOW_LIGHTS;
			Log.d(TAG, "m_bLight");
		}
		_NotificationDownload.flags = _NotificationDownload.flags | Notification.FLAG_AUTO_CANCEL;		
		NotificationManager _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		_notificationManager.notify(0, _NotificationDownload);			
	}      
	
	/**
	 * Returns false only when getSharedPreferences gives null; otherwise it loads every field,
	 * schedules the night alarms and returns true.
	 */
	private boolean getSetting() 
	{
		m_preference = getSharedPreferences(PublicParameter.PREFS_NAME, MODE_PRIVATE);
		if(m_preference != null)
		{
			// Defaults when a key is absent: vibration, reminders, light, ringtone and night mode
			// on; style 0; interval 300000 ms; stop value 0; screen wake off.
			m_bVibration = m_preference.getBoolean(PublicParameter.Notification_Viber, true);
			m_bRemind = m_preference.getBoolean(PublicParameter.Notification_Remind, true);
			m_bLight = m_preference.getBoolean(PublicParameter.Notification_LED, true);
			m_nNotificationType = m_preference.getInt(PublicParameter.Notification_Style, 0);		
			m_nNotificationInterval = m_preference.getLong(PublicParameter.Setting_UpdateTimes, 60*5*1000);		
			m_nStopInterval = m_preference.getLong(PublicParameter.Notification_Stop, 0);									
			m_binNoInterferenceNight = m_preference.getBoolean(PublicParameter.Notification_Night, true);
			m_bScreenOn= m_preference.getBoolean(PublicParameter.Notification_Nodispplay, false);
			
			m_nNoInterferenceNightStartTime_h = m_preference.getInt(PublicParameter.NightDialog_Start_Hour, 23);
			m_nNoInterferenceNightStartTime_m = m_preference.getInt(PublicParameter.NightDialog_Start_Minute,0);
			m_nNoInterferenceNightEndTime_h = m_preference.getInt(PublicParameter.NightDialog_Finish_Hour,6);
			m_nNoInterferenceNightEndTime_m = m_preference.getInt(PublicParameter.NightDialog_Finish_Minute,0);			
			m_strServer = m_preference.getString(PublicParameter.Login_BPMServer, "");
			m_strCompID = m_preference.getString(PublicParameter.Login_Company, "");
			m_strUserLogin = m_preference.getString(PublicParameter.Login_Account, "");
			m_strUserPwd = m_preference.getString(PublicParameter.Login_Password, "");	
			m_audiotpath = m_preference.getString(PublicParameter.Notification_Ringtone_URI, "");	
			m_bRingTone = m_preference.getBoolean(PublicParameter.Notification_Ringtone, true);	
			m_binNoInterferenceeNightinterval = m_preference.getBoolean(PublicParameter.Night_Intervel_Flag, false);			
						
			// The version code goes to the server as text; it stays 1 if the package lookup fails.
			int version = 1;
			try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {			
			}			  
			m_strVrsion = Integer.toString(version);
			TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);		
			// Uses the telephony device ID when available; a null result or any exception, such as
			// a missing phone-state permission, falls back to the secure ANDROID_ID.
			try{
				m_strPwdKey = tm.getDeviceId();
				if(m_strPwdKey == null) m_strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}catch(Exception e){
				m_strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
			Log.e("Jay", "Jay_Debug m_binNoInterferenceeNightinterval="+m_binNoInterferenceeNightinterval);
			// Night alarms are rescheduled on every start; because the pending intents match the
			// earlier ones, setRepeating replaces those alarms rather than adding more.
			setupNoInterferenceinNight();
			return true;
		}
		return false;
	}
	
	private void setupNoInterferenceinNight()
	{
		// Nothing is scheduled when night mode is off.
		if(m_binNoInterferenceNight)
		{
		   //Start alarm
		   Calendar _nowCalendar = Calendar.getInstance();
		   // The start time is set on today's date and may already be past; the alarm then repeats
		   // every 24 hours.
		   _nowCalendar.set(Calendar.HOUR_OF_DAY, m_nNoInterferenceNightStartTime_h);
		   _nowCalendar.set(Calendar.MINUTE, m_nNoInterferenceNightStartTime_m);
		   _nowCalendar.set(Calendar.SECOND, 0);
		   Intent _intent = new Intent(this, StartAlarmReceiver.class);  
		   PendingIntent _sender = PendingIntent.getBroadcast(this, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		   AlarmManager _alarm = (AlarmManager) getSystemService(ALARM_SERVICE);    
		   _alarm.setRepeating(AlarmManager.RTC_WAKEUP, _nowCalendar.getTimeInMillis(), 24 *  60 * 60 * 1000, _sender);   
		   
		    
		   //Finish alarm
		   Calendar _FinishCalendar = Calendar.getInstance();
           // An end of 0:00 after a nonzero start becomes 24:00, which the lenient Calendar rolls
           // to midnight at the end of today. For example, start 23:00 and end 0:00 give alarms at
           // 23:00 today and 00:00 tomorrow; with both at 0:00 nothing changes.
           if(m_nNoInterferenceNightEndTime_h==0
        		&&m_nNoInterferenceNightEndTime_m==0
        		&&(m_nNoInterferenceNightStartTime_h!=0
        		||m_nNoInterferenceNightStartTime_m!=0)
        		)
           {           	
			   m_nNoInterferenceNightEndTime_h=24;
			   m_nNoInterferenceNightEndTime_m=0;
           }
	
           _FinishCalendar.set(Calendar.HOUR_OF_DAY, m_nNoInterferenceNightEndTime_h);
		   _FinishCalendar.set(Calendar.MINUTE, m_nNoInterferenceNightEndTime_m);
		   _FinishCalendar.set(Calendar.SECOND, 0);
		   Intent _finishintent = new Intent(this, EndAlarmReceiver.class);  
		   // Request code 1 and the end receiver keep this pending intent distinct from the start
		   // alarm's.
		   PendingIntent _finishsender = PendingIntent.getBroadcast(this, 1, _finishintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		   AlarmManager _finishalarm = (AlarmManager) getSystemService(ALARM_SERVICE);    
		   _finishalarm.setRepeating(AlarmManager.RTC_WAKEUP, _FinishCalendar.getTimeInMillis(), 24 * 60 * 60 * 1000,_finishsender); 
		}	
	}
}
