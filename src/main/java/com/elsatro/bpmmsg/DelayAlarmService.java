/*
 * Schedules one wake-up alarm that starts SchduleAlarmService after the delay stored in
 * preferences, or stops that service when reminders are turned off. onDestroy cancels the pending
 * alarm and stops SchduleAlarmService.
 */
package com.elsatro.bpmmsg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

//透過AlarmManager定時啟動Service SchduleAlarmService
public class DelayAlarmService extends Service {
	
	@SuppressWarnings("static-access")
	@Override
	public void onDestroy() {
		Log.e("Jay","Jay_Debug: DelayAlarmService stop");
		// This PendingIntent matches the one built in onStartCommand (same request code and target
		// service), so cancel removes the alarm scheduled there.
		PendingIntent sender = PendingIntent.getService(this, 0,
				new Intent(this, SchduleAlarmService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		am.cancel(sender);
		Intent intent= new Intent(this,SchduleAlarmService.class);
		this.stopService(intent);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//此处启动SchduleAlarmService服务使用AlarmManager定时器方式
		Log.e("Jay", "Jay_Debug Dealyalarm service start");

		SharedPreferences preferences = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);
		if (preferences != null) {
			// The delay is in milliseconds and defaults to 0, which makes the alarm fire at once.
			Long notification_stop = preferences.getLong("notification_stop",
					0L);
			Boolean Iscontinue = preferences.getBoolean("notification_remind",
					true);
			if (Iscontinue) {
				// 定時器設定開始
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				PendingIntent sender = PendingIntent.getService(this, 0,
						new Intent(this, SchduleAlarmService.class),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			    // With a delay of 60000, the service starts about one minute from now on the
			    // elapsed-time clock, waking the device if needed; set schedules a single alarm.
			    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+notification_stop,sender);

			} else {
				Intent intentService = new Intent(this,
						SchduleAlarmService.class);
				this.stopService(intentService);
			}
			// 定時器設定完畢
		}

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
