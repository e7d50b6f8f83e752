/*
 * Schedules NotificationCenterService to be started by a repeating wake-up alarm, first at once
 * and then every Setting_UpdateTimes milliseconds. On destroy it cancels that alarm and stops the
 * notification service.
 */
package com.elsatro.bpmmsg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class SchduleAlarmService extends Service
{
	@Override
	public void onDestroy() {
		Log.e("Jay", "Jay_Debug:SchduleAlarmService stop");
		Intent intent = new Intent(this, NotificationCenterService.class);
		// Must equal the pending intent built in onStartCommand, with the same target and request
		// code 0, so that cancel finds the scheduled alarm.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);//取消Alarm
		stopService(new Intent(this, NotificationCenterService.class));//取消Service	      
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{				
		SharedPreferences _preference = getSharedPreferences(PublicParameter.PREFS_NAME, MODE_PRIVATE);
		if(_preference!=null)
		{
			long nMillis =_preference.getLong(PublicParameter.Setting_UpdateTimes,  60*5*1000); //Millisecond
			Log.e("Jay", "Jay_Debug:SchduleAlarmService start");
			Intent _intent = new Intent(this, NotificationCenterService.class);
			PendingIntent _pendingIntent = PendingIntent.getService(this, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager _alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Elapsed-realtime timing ignores wall-clock changes; each new start replaces the
			// earlier alarm for the same pending intent, so a changed period takes effect.
			_alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), nMillis,_pendingIntent);//當中nMillis 是指多久做一次
		}		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
