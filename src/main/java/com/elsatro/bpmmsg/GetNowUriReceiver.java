/*
 * Opens a page from a broadcast without showing a dialog. It reads the page path and connection
 * settings from the extras, gets a login key on a worker thread and starts a browser on the page
 * URL with the login data appended. A broadcast without extras does nothing.
 */
package com.elsatro.bpmmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class GetNowUriReceiver extends BroadcastReceiver {

	private static String TAG = "GetNowUriReceiver"; // 程式名稱，方便追蹤
	private String strMessage = "", strServer = "", strCompID = "",
			strUserLogin = "", strUserPwd = "", strPwdKey = "";// Intent 接收参数
	/**
	 * The context is kept because the handler starts the browser after onReceive has returned.
	 */
	private Context mcontext;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		mcontext = context;
		Bundle bundle = intent.getExtras(); // 接收Intent传递过来的数据：
		if (bundle == null) {
			return;
		}
		strMessage = bundle.getString("Message");
		strServer = bundle.getString("strServer");
		strCompID = bundle.getString("vstrCompID");
		strUserLogin = bundle.getString("strUserLogin");
		strUserPwd = bundle.getString("strUserPwd");
		strPwdKey = bundle.getString("strPwdKey");

		// The extras are stored in fields first, because this runnable reads them from another
		// thread.
		new Thread(GetLogkey).start();
	}

	/**
	 * A Handler created without a Looper binds to the thread that builds the receiver, so
	 * startActivity runs there, not on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			clsResultData LoginKeyResult = (clsResultData) msg.obj;
			// The URL is built the same way as in DialogActivity: combinUrl(server, "/" + path)
			// followed by the strUri the login returned.
			String strURL = CallWebService.combinUrl(LoginKeyResult.strServer, "/" + strMessage)
					+ LoginKeyResult.strUri;
			Log.d(TAG, strURL);
            Uri uri = Uri.parse(strURL);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            mcontext.startActivity(intent);
		}
	};

	Runnable GetLogkey = new Runnable() {
		public void run() {
			clsResultData LoginKeyResult = new clsResultData();
			LoginKeyResult.strServer = strServer;
			LoginKeyResult.strCompID = strCompID;
			LoginKeyResult.strUserLogin = strUserLogin;
			LoginKeyResult.strUserPwd = strUserPwd;
			LoginKeyResult.strPwdKey = strPwdKey;

			CallWebService.GetLoginKeyForApp(LoginKeyResult);

			Message msg = new Message();
			msg.obj = LoginKeyResult;
			handler.sendMessage(msg);
		}
	};
}
