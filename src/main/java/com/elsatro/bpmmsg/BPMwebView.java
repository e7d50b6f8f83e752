/*
 * Opens a full-screen WebView on the URL passed in the launching intent's strURL extra. The blue
 * action bar holds a custom view whose back button closes the activity. The system Back key first
 * steps through the WebView history before leaving.
 */
package com.elsatro.bpmmsg;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class BPMwebView extends Activity{
	private WebView webview;
	private Button mBtnBack;
	private String TAG = "BPMwebView";
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_webview);
		// Must run before the button lookup below, because it assigns the inflated action bar view
		// that the lookup searches.
		actionbarSetting();

		webview = (WebView)this.findViewById(R.id.webview);		
		mBtnBack = (Button)view.findViewById(R.id.btn_checkin_icon);
		Bundle bdReceiver = this.getIntent().getExtras();
		mBtnBack.setOnClickListener(mBack);
		// Expects the launching intent to carry extras with a strURL string.
		Log.d("strURL", bdReceiver.getString("strURL"));
		webview.loadUrl(bdReceiver.getString("strURL"));
		webview.getSettings().setJavaScriptEnabled(true);
		
		
	}
	private View.OnClickListener mBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e(TAG, "Back");
			finish();
		}
	};
	public void actionbarSetting() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#218ECF")));
		// Inflated with no parent, so it is attached only through setCustomView.
		view = (LayoutInflater.from(this)).inflate(R.layout.checkin_actionbar, null);
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(view);

	}
	@Override
	public void onBackPressed() {
		// goBack()表示返回WebView的上一页面; with no earlier page, Back closes the screen
		if (webview.canGoBack()) webview.goBack();
		else super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
