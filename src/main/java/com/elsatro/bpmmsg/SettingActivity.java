/*
 * Shows a settings screen whose buttons open the login and notification screens, pick an update
 * interval, or close the screen. onCreate must set up the action bar and load the "MyPrefsFile"
 * preferences before findView, because findView reads those preferences to decide which buttons
 * show. The interval dialog writes a long value and the chosen list index back to the same file,
 * and restarts DelayAlarmService when the index changes and login succeeded.
 */
package com.elsatro.bpmmsg;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class SettingActivity extends Activity {

	Button mBtnLogin, mBtnNotificationSetting, mBtnUpdateTimes, mBtnBack;
	private String TAG = "SettingActivity";
	SharedPreferences preference;
	SharedPreferences.Editor editor;
	View view;
	AlertDialog.Builder mUpdateTimeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		actionbarSetting();
		preference = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		editor = preference.edit();
		findView();

	}

	public void findView() {
		mBtnLogin = (Button) findViewById(R.id.btn_setting_loginaccount);
		mBtnNotificationSetting = (Button) findViewById(R.id.btn_setting_notification);
		mBtnUpdateTimes = (Button) findViewById(R.id.btn_setting_updatetimes);
		mBtnBack = (Button) findViewById(R.id.btn_setting_icon);
		// The needUpdate check below runs afterwards and sets the notification button to VISIBLE
		// or GONE either way, so only the update-times button stays hidden from this step.
		if (preference.getString("strWksta", "0").equals("1")) {
			mBtnNotificationSetting.setVisibility(View.INVISIBLE);
			mBtnUpdateTimes.setVisibility(View.INVISIBLE);
		}

		if (preference.getBoolean("needUpdate", false)) {
			mBtnNotificationSetting.setVisibility(View.VISIBLE);
		} else {
			mBtnNotificationSetting.setVisibility(View.GONE);
		}
		mBtnLogin.setOnClickListener(mLogin);
		mBtnNotificationSetting.setOnClickListener(mNotification);
		mBtnUpdateTimes.setOnClickListener(mUpdateTimes);
		mBtnBack.setOnClickListener(mBack);
	}

	private View.OnClickListener mLogin = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			Log.e(TAG, "About");
		}
	};

	private View.OnClickListener mNotification = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			startActivity(new Intent(SettingActivity.this,
					NotificationSettingActivity.class));
			Log.e(TAG, "Setting");
		}
	};
	private View.OnClickListener mUpdateTimes = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
				createStopDialog();
				Log.e(TAG, "UpdateTimes");
		}
	};

	private View.OnClickListener mBack = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
			Log.e(TAG, "Back");
		}
	};

	public void createStopDialog() {

		final CharSequence[] items = getResources().getStringArray(
				R.array.array_update_times);
		mUpdateTimeDialog = new AlertDialog.Builder(this);
		// The checked row comes from the stored index, defaulting to the first row when nothing
		// has been saved yet.
		mUpdateTimeDialog.setSingleChoiceItems(items, preference.getInt(
				"setting_updatetimes_checkeditem", 0),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.e(TAG, "Select:" + which);
						
						// Each list position maps to a fixed stored long, for example position 0
						// stores 300000 and position 8 stores 7200000; any other position leaves
						// the stored long unchanged, but its index is still saved below.
						switch (which) {
						case 0:
							editor.putLong("setting_updatetimes", 300000);
							break;
						case 1:
							editor.putLong("setting_updatetimes", 600000);
							break;
						case 2:
							editor.putLong("setting_updatetimes", 900000);
							break;
						case 3:
							editor.putLong("setting_updatetimes", 1200000);
							break;
						case 4:
							editor.putLong("setting_updatetimes", 1500000);
							break;
						case 5:
							editor.putLong("setting_updatetimes", 1800000);
							break;
						case 6:
							editor.putLong("setting_updatetimes", 2700000);
							break;
						case 7:
							editor.putLong("setting_updatetimes", 3600000);
							break;
						case 8:
							editor.putLong("setting_updatetimes", 7200000);
							break;
						default:
							break;
						}
						
						Log.d(TAG,"Pre position  "+ preference.getInt("setting_updatetimes_checkeditem", 0));
						Log.d(TAG,"New Position  "+ which);
						
						// The preference still returns the committed old index here because the
						// editor's pending puts are not visible until commit, so the service
						// restarts only when the user picks a different row.
						if (preference.getInt("setting_updatetimes_checkeditem", 0) != which) {
							Log.d(TAG, "Restart Serivce ");
							restartService();
						}						
						
						editor.putInt("setting_updatetimes_checkeditem",
								which);
						// commit writes synchronously, so the long and the index are saved
						// together before the dialog closes.
						editor.commit();
						dialog.dismiss();
					}
				});
		mUpdateTimeDialog.create();
		mUpdateTimeDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.finish();
		}
		// Returns true for every item, so all selections count as handled, but only the home arrow
		// finishes the screen.
		return true;
	}


	/**
	 * Restarts by stopping then starting, and does nothing unless login_success is set, so no
	 * service is started for a user who has not logged in.
	 */
	private void restartService() {
		if (preference.getBoolean("login_success", false)) {
			stopService(new Intent(this, DelayAlarmService.class));
			startService(new Intent(this, DelayAlarmService.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Setting onDestroy");
	}

	public void actionbarSetting() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#218ECF")));
		// The custom view is inflated without a parent and replaces the standard title once
		// DISPLAY_SHOW_CUSTOM is set.
		view = LayoutInflater.from(this)
				.inflate(R.layout.setting_actionbar, null);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(view);

	}

}
