/*
 * On any broadcast it receives, sets night_intervel_flag to true in the "MyPrefsFile" preferences
 * that SettingActivity also uses and commits at once; when DEBUG is on it logs the receipt and
 * reads the flag back.
 */
package com.elsatro.bpmmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class StartAlarmReceiver extends BroadcastReceiver{

	private boolean DEBUG = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(DEBUG)
			Log.e("Rowan","Rowan_Debug:Receive StartAlarmReceiver");
		
		SharedPreferences mPrefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		if(mPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			prefsEditor.putBoolean("night_intervel_flag",true);
			prefsEditor.commit();
			if(DEBUG)
				Log.e("Rowan","Rowan_Debug:Receive Night_Intervel_Flag="+mPrefs.getBoolean("night_intervel_flag", false));
		}
		
	}

}
