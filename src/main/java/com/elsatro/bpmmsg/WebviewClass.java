/*
 * Loads the address passed in the "strURL" extra into a WebView with JavaScript on, under an
 * action bar that carries a custom back button. actionbarSetting must run before the button lookup
 * in onCreate, since it inflates the view field that the button is found in.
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
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebviewClass extends Activity {

	private WebView webview;
	private String TAG = "Webview";
	private View view;
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_webview);
		actionbarSetting();

		webview = (WebView) findViewById(R.id.webview);
		// The button is looked up in the inflated action-bar view, not the content layout, because
		// setCustomView placed that view in the action bar.
		mBtnBack = (Button) view.findViewById(R.id.btn_checkin_icon);

		Bundle extras = getIntent().getExtras();

		mBtnBack.setOnClickListener(mBack);
		Log.d("strURL", extras.getString("strURL"));
		webview.loadUrl(extras.getString("strURL"));
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		webview.setWebViewClient(new WebViewClient());
	}

	private View.OnClickListener mBack = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Log.e(TAG, "Back");
			finish();

		}
	};

	public void actionbarSetting() {
		// 显示应用程序图标左边的返回小箭头
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// 设定ActionBar的背景
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#218ECF")));
		// 自定义显示的控件布局
		view = LayoutInflater.from(this).inflate(R.layout.checkin_actionbar,
				null);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// 将按钮塞入ActionBar
		getActionBar().setCustomView(view);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
