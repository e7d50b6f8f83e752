/*
 * Shows an about screen with the installed app version and, when the stored needUpdate flag is
 * true, a BPM version read from the MyPrefsFile preferences. onCreate sets the layout, puts a
 * custom view in the action bar, binds the views and then fills the text. Both the back button and
 * the action bar home item close the screen.
 */
package com.elsatro.bpmmsg;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity
{
       TextView txt_about_pmversion,mTxtVersion;
	SharedPreferences preference;
	Button mBtnBack;
	private String TAG = "AboutActivity";
       View view;
	String appVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		actionbarSetting();

		// Must follow setContentView, since these lookups search the layout it installs.
		findView();
		preference = this.getSharedPreferences("MyPrefsFile",
				Activity.MODE_PRIVATE);

		// 项目版本号
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			Log.d("PackageInfo", pInfo.versionName);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("NameNotFoundException", e.toString());
			// When the package lookup fails, the screen shows "AppVersion: 1.0".
			appVersion = "1.0";

		}
		mTxtVersion.setText("AppVersion: " + appVersion);

		// If needUpdate is false or unset, the BPM line is removed from the layout (GONE). If it
		// is true, the line shows BPMVer, defaulting to "0".
		Boolean boolbpmgetversion = preference.getBoolean("needUpdate", false);

		if (boolbpmgetversion) {
			txt_about_pmversion.setVisibility(View.VISIBLE);
			txt_about_pmversion.setText("BpmVersion: "
					+ preference.getString("BPMVer", "0"));
		} else {
			txt_about_pmversion.setVisibility(View.GONE);
		}
	}

	private void findView() {
		mTxtVersion = (TextView) this.findViewById(R.id.txt_about_version);
		txt_about_pmversion = (TextView) this
				.findViewById(R.id.txt_about_pmversion);
		mBtnBack = (Button) this.findViewById(R.id.btn_about_icon);
		mBtnBack.setOnClickListener(mBack);
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate calls findView to attach
	 * it.
	 */
	private View.OnClickListener mBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		
			finish();
			Log.e(TAG, "Back");
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Every selection is reported as handled, including ids other than home.
		return true;
	}

	public void actionbarSetting() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#218ECF")));
		view = (LayoutInflater.from(this)).inflate(R.layout.about_actionbar,
				null);
		// Passing a single flag replaces the whole display option set, so the custom view is what
		// the bar shows.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(view);

	}
	

}
