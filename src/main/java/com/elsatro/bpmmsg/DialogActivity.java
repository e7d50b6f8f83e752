/*
 * Shows a message that arrives in the "Message" extra as a non-cancelable dialog over the lock
 * screen, and flashes the LED through notification 1. The open button signs in on a worker thread
 * and then opens the linked page in a browser. Either button clears the notification and dismisses
 * the dialog. A static field allows only one dialog at a time.
 */
package com.elsatro.bpmmsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DialogActivity extends Activity {

	private String TAG = "DialogActivity";
	/**
	 * This is static, so it is shared by every instance; while it is non-null, a new instance
	 * shows no dialog of its own.
	 */
	private static AlertDialog mDialog;
	Button mBtnIndex;
	Button mBtnClose;
	SharedPreferences preference;
	SharedPreferences.Editor editor;
	TextView mTxtMessage;
	TextView mTxtTitle;
	private String strServer = "";
	private String strCompID = "";
	private String strUserLogin = "";
	private String strUserPwd = "";
	private String strPwdKey = "";
	private String strMessage = "";
	private boolean blnOpenLink = false;
	private String[] aryResult;
	boolean m_bScreenOn = false;

	/**
	 * Posts notification id 1, which blinks the LED 500 ms on and 300 ms off; both buttons cancel
	 * that same id.
	 */
	private void LedFlashLight() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.logo_notication;
		n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		n.ledOnMS = 500;
		n.ledOffMS = 300;
		nm.notify(1, n);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preference = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		editor = preference.edit();

		// Alert Dialog + ListView應用開始
		Bundle bundle = this.getIntent().getExtras(); // 接收Intent传递过来的数据：
		String msg = "";

		if (bundle == null) {
			finish(); // 消除Alert Dialog 不能被finish 現象
			return;
		} else {
			msg = bundle.getString("Message");
		}

		// 開始拆解Message內容
		aryResult = msg.split(":;:");
		// 连接属性
		strServer = bundle.getString("strServer");
		strCompID = bundle.getString("vstrCompID");
		strUserLogin = bundle.getString("strUserLogin");
		strUserPwd = bundle.getString("strUserPwd");
		strPwdKey = bundle.getString("strPwdKey");
		// The message needs at least five ":;:"-separated parts, for example
		// "Title:;:A|B:;:Close:;:Open:;:page.aspx": title, body, close label, open label and page
		// path. With fewer parts this index throws.
		strMessage = aryResult[4];

		// This must run before the window content is created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// It is called here so that the lock-screen window flags are set before the dialog shows.
		this.onAttachedToWindow();
		LedFlashLight();
		createDialog();
		// Alert Dialog + ListView應用完畢

	}

	private void createDialog() {
		ContextThemeWrapper newCtx = new ContextThemeWrapper(this, R.style.Theme_AlertDialog);

		// If another instance's dialog is still open, this returns and this activity shows
		// nothing.
		if (mDialog != null) {
			return;
		}

		mDialog = new AlertDialog(newCtx) {

			@Override
			public void dismiss() {// 無論觸控哪個按鈕，都會被Dismiss
				// Both buttons and any other dismissal come through here, which frees the static
				// slot for the next message.
				super.dismiss();

				mDialog = null;

				// The open button sets blnOpenLink first, so the activity stays alive until its
				// handler has launched the browser.
				if (!blnOpenLink) {
					finish(); // 消除Alert Dialog 不能被finish 現象
				}
			}
		};

		View dialogView = getLayoutInflater().inflate(R.layout.dialog_activity, null);
		mTxtMessage = (TextView) dialogView.findViewById(R.id.txt_message);
		mTxtTitle = (TextView) dialogView.findViewById(R.id.txt_title);
		mBtnIndex = (Button) dialogView.findViewById(R.id.dialog_button_ok);
		mBtnClose = (Button) dialogView.findViewById(R.id.dialog_button_cancel);

		mBtnIndex.setText(aryResult[3]);
		mBtnClose.setText(aryResult[2]);

		mBtnIndex.setOnClickListener(mIndex);
		mBtnClose.setOnClickListener(mClose);

		// background
		mBtnIndex.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C400")));
		mBtnClose.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#808080")));

		mTxtMessage.setText(aryResult[1].replace("|", "\n"));
		mTxtTitle.setText(aryResult[0]);

		mDialog.setView(dialogView);
		showDialog();
	}

	private void showDialog() {
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);

		mDialog.show();

		// Set dialog size
		WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mDialog.getWindow().setAttributes(layoutParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDialog = null; // the next dialog activity shows its own dialog
	}

	@Override
	public void onAttachedToWindow() {

		// When "notification_notdisplay" is set, the screen is also turned on and kept on;
		// otherwise the dialog only shows over the keyguard.
		m_bScreenOn = preference.getBoolean("notification_notdisplay", false);
		Window window = getWindow();
		if (m_bScreenOn) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

	}

	private View.OnClickListener mIndex = new View.OnClickListener() {
		public void onClick(View v) {

			// The login runs on its own thread; the handler then opens the page and finishes the
			// activity.
			new Thread(GetLogkey).start();

			blnOpenLink = true;
			mDialog.dismiss();
			Log.d(TAG, "index");

			// 清空notification

			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNM.cancel(1);
		}
	};
	private View.OnClickListener mClose = new View.OnClickListener() {
		public void onClick(View v) {
			mDialog.dismiss();
			Log.d(TAG, "Close");

			// 清空notification

			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNM.cancel(1);
		}
	};

	/**
	 * This handler is created with the activity on the main thread, so handleMessage runs there
	 * after the worker's login.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			clsResultData LoginKeyResult = (clsResultData) msg.obj;
			// The page path from the message is joined to the server, and the login data in strUri
			// is appended, for example combinUrl(server, "/page.aspx") + strUri.
			String strURL = CallWebService.combinUrl(LoginKeyResult.strServer, "/" + strMessage)
					+ LoginKeyResult.strUri;
			Log.d(TAG, strURL);
			Uri uri = Uri.parse(strURL);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			finish();

		}
	};

	/**
	 * Copies the connection fields into a result object, fills it through GetLoginKeyForApp and
	 * hands it to the handler.
	 */
	Runnable GetLogkey = new Runnable() {
		public void run() {
			clsResultData dataResult = new clsResultData();
			dataResult.strServer = strServer;
			dataResult.strCompID = strCompID;
			dataResult.strUserLogin = strUserLogin;
			dataResult.strUserPwd = strUserPwd;
			dataResult.strPwdKey = strPwdKey;

			CallWebService.GetLoginKeyForApp(dataResult);

			Message msg = new Message();
			msg.obj = dataResult;
			handler.sendMessage(msg);

		}
	};

}
