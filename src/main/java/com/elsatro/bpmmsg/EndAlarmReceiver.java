/*
 * Clears the "night_intervel_flag" preference when its broadcast arrives, logging the new value.
 */
package com.elsatro.bpmmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class EndAlarmReceiver extends BroadcastReceiver {
	private boolean DEBUG = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DEBUG) {
			Log.e("Jay","Jay_Debug:Receive EndAlarmReceiver");
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// 到達這個時間後將night_intervel_flag設為false
			SharedPreferences.Editor editor = sharedPreferences.edit();			
			editor.putBoolean("night_intervel_flag", false);
			// commit writes synchronously, so the getBoolean below already reads false.
			editor.commit();
			if (DEBUG) {
				Log.e("Jay","Jay_Debug:Receive Night_Intervel_Flag="+sharedPreferences.getBoolean("night_intervel_flag", false));
			}
		}
	}

}
