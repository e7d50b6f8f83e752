/*
 * On a received broadcast, clears the stored notification stop time and its label in MyPrefsFile,
 * and sets login_success to match the login_autologin choice. If that leaves the user logged in
 * and no NotificationCenterService entry is found among running services, it starts
 * DelayAlarmService.
 */
package com.elsatro.bpmmsg;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

public class BootCompletedReceiver extends BroadcastReceiver {

	private boolean DEBUG =true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(DEBUG){
			Log.e("Dev","Dev_Debug:Receive BootCompleted");
		}

		SharedPreferences preference = context.getSharedPreferences( "MyPrefsFile", Context.MODE_PRIVATE );
	
		
		if( preference != null){
			SharedPreferences.Editor editor = preference.edit();
			if( editor!= null){
				
				editor.putLong("notification_stop", 0);
				editor.putString("notification_stop_changword","無");	
				
				// These reads happen before commit, so they log the values stored before this
				// run's edits.
				if(DEBUG){
					Log.e("Dev", "Dev_Debug:Notification_Stop_Changword" + preference.getString("notification_stop_changword", "無"));
					Log.e("Dev", "Notification_Stop" + preference.getLong("notification_stop", 0));
				}
				
				boolean boolauto = preference.getBoolean("login_autologin",false);
				
				if(boolauto){
					editor.putBoolean("login_success",true);
				}
				else{
					editor.putBoolean("login_success",false);
				}
				
				// Committed synchronously so the login_success read on the next line sees the
				// value just written.
				editor.commit();

				if (preference.getBoolean("login_success", false) && !isServiceRunning(context)) {
					context.startService(new Intent(context, DelayAlarmService.class));
				}
			}
		}
	}

	public boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are scanned, and an empty list counts as not running.
		List<ActivityManager.RunningServiceInfo> rsiList = manager.getRunningServices(30);
		if(rsiList.size() <= 0){
			return false;
		}
		boolean isExist = false;
		for (int i = 0; i < rsiList.size(); i++) {
			if (rsiList.get(i).service.getClassName().equals("com.elsatro.bpmmsg.NotificationCenterService")) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}
