/*
 * Opens a WebView page that is passed in the intent, then signs in to the BPM server configured in
 * preferences and loads its clock-in page in the same view. When the "HasGps" preference is set, a
 * page on the configured server host can ask for the device position through a JavaScript prompt.
 * The reply is geocoded into a street address on a worker thread and returned to the page by
 * calling its GetPhoneGps function. onResume starts the EnterBpm login on a background thread and
 * then posts the resulting URL back to the WebView.
 */
package com.elsatro.bpmmsg;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CheckInWebview extends Activity {

    private String TAG = "CheckInWebview";

    private SharedPreferences preference;
	private GPSTracker gps;
    private LoadingDialog loadingDialog;

    //GPS
    private double lat, lng;
    /**
     * addr keeps the last address that was geocoded, and every GetPhoneGps call sends it. checkin
     * is the menu suffix that EnterBpm appends to the login URL.
     */
    private String addr = "", checkin="";

	private View view;
    private Button mBtnBack;
    private WebView webview;
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_webview);
        
        actionbarSetting();

        // onPageFinished dismisses this dialog, and onResume shows it again, so it covers each
        // page load.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        /**以下GPS相关用变量声明**/
        preference = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // GPS
        if (preference.getBoolean("HasGps", false)) {
            // gps stays null when the HasGps preference is off; each later use of gps sits behind
            // the same preference check.
            gps = new GPSTracker(CheckInWebview.this);
        }

        webview=(WebView)findViewById(R.id.webview);
		mBtnBack = (Button)view.findViewById(R.id.btn_checkin_icon);

        Bundle bundle = this.getIntent().getExtras(); //接收Intent传递过来的数据：
        
		mBtnBack.setOnClickListener(mBack);
        // The starting intent must carry an "strURL" extra; this page shows until EnterBpm posts
        // its own load to the same WebView.
        Log.d("strURL", bundle.getString("strURL"));

        webview.loadUrl(bundle.getString("strURL"));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
                Log.d("onPageStarted","onPageStarted");
			}  
        	@Override
        	public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();

                // Position data goes only to pages whose host matches the configured server, and
                // geocoding runs off the UI thread.
                if (preference.getBoolean("HasGps", false) && isBpmServerUrl(url)) {
                    new Thread(new Runnable() { public void run() { showDevInfoToH5("1"); } }).start();
                }
        	} 
        });

        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,JsPromptResult result) {
                // The page calls prompt(), and its message text becomes the flag passed to
                // showDevInfoToH5.
                if (preference.getBoolean("HasGps", false) && isBpmServerUrl(url)) {
                    Log.d("lat lng", gps.getLatitude() + "," + gps.getLongitude());
                    //向H5界面输出信息
                    new Thread(new Runnable() { public void run() { showDevInfoToH5(message); } }).start();
                }
                //注意一定要有返回值，或者写在前面
                result.confirm();
                // Confirming and returning true means no native prompt dialog is shown, whether or
                // not the host matched.
                return true;
            }
        });
        
    }
    
    /**
     * Compares the host of url with the host of the "login_bpmserver" preference, ignoring case,
     * so a server saved in upper case still matches the page it serves. A null url, an empty
     * setting or a server string with no host gives false.
     */
    private boolean isBpmServerUrl(String url) {
        String server = preference.getString("login_bpmserver", "");
        if (url == null || server.length() == 0) {
            return false;
        }
        String serverHost = Uri.parse(CallWebService.combinUrl(server.toLowerCase(), "/")).getHost();
        String pageHost = Uri.parse(url).getHost();
        // Uri.getHost may return null for the page; equalsIgnoreCase(null) is false, so such pages
        // get no data.
        return serverHost != null && serverHost.equalsIgnoreCase(pageHost);
    }

    /** Runs on a worker thread, as the geocoder may go to the network. */
    private void showDevInfoToH5(String flag) {
        //flag为H5传递过来的标识符
        lat = gps.getLatitude();
        lng = gps.getLongitude();
        // Any other flag skips geocoding and sends the fresh coordinates together with the
        // previous addr.
        if (flag.equals("1")) {//返回经纬度信息

            // The results are requested in the Taiwan locale, and the "號" appended below follows
            // that format.
            Geocoder geocoder = new Geocoder(CheckInWebview.this, Locale.TAIWAN);

            Log.e("falg", "the falg is " + Geocoder.isPresent());
            StringBuilder builder = new StringBuilder();
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(lat, lng, 1);
            } catch (IOException e) {
                Log.e("IOException", e.toString());
                // Clearing addr here keeps the page from receiving an address from an earlier
                // position.
                addr = "";
            }
            Log.e("addresses", String.valueOf(addresses));
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                int maxLines = address.getMaxAddressLineIndex();
                // getMaxAddressLineIndex returns -1 when the address has no lines, so the loop
                // body is skipped.
                for (int i = 0; i <= maxLines; i++) {
                    String addressStr = address.getAddressLine(i);
                    builder.append(addressStr);
                    builder.append("\n");
                }
                builder.append(address.getAdminArea());//省？市？
                builder.append(address.getLocality());//区县？
                builder.append(address.getSubAdminArea());
                builder.append(address.getSubLocality());
                builder.append(address.getThoroughfare());
                builder.append(address.getFeatureName());//xx号
                builder.append("號");//xx号
                Log.d("addddddddddr = ", builder.toString());
                addr = builder.toString();
                // Each Address getter that has no value is appended as the text "null", and this
                // removes those pieces.
                addr = addr.replace("null","");
            }

        }

        // WebView methods must be called on the UI thread, so the JavaScript call is posted there
        // from the worker.
        webview.post(new Runnable() {
            @Override
            public void run() {
                // For lat 25.03, lng 121.56 and an address containing a quote, this builds
                // GetPhoneGps('25.03','121.56',"...") with JSONObject.quote escaping the address
                // and adding its double quotes.
                webview.loadUrl("javascript:GetPhoneGps('" + lat + "','" + lng + "',"+JSONObject.quote(addr)+")");
            }
        });
    } 
    /**
     * Replaces the action bar with the checkin_actionbar layout and keeps it in view, where the
     * back button lives.
     */
    public void actionbarSetting(){
        ActionBar actionBar= getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#218ECF"));
        actionBar.setBackgroundDrawable(colorDrawable);

        view = LayoutInflater.from(this).inflate(R.layout.checkin_actionbar, null);
        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (preference.getBoolean("HasGps", false)) {
            gps.stopUsingGPS();
            // This tells the page that the native side is closing, after location updates are
            // stopped.
            webview.loadUrl("javascript:CloseCallJava()");
        }
	}
   
	@Override
	protected void onResume() {
		super.onResume();
        loadingDialog.show();

        if (preference.getBoolean("HasGps", false)) {
            //GPS常駐功能
            try {
                LocationManager locationManager = (LocationManager) CheckInWebview.this.getSystemService(Context.LOCATION_SERVICE);
                Boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // If the GPS provider is off, the user sees a toast, is sent to the location
                // settings and the activity closes; no login is attempted.
                if (gpsEnabled) {//有開啟GPS模式

                    Log.e(TAG, "check_in");
                    // The same "&_LinkMenu=clock" suffix is set on both branches so that EnterBpm
                    // opens the clock-in menu.
                    checkin = "&_LinkMenu=clock";
                    new Thread(EnterBpm).start();
                } else {//無開啟GPS模式

                    Toast.makeText(CheckInWebview.this, getResources().getString(R.string.please_turn_on_location_services), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    finish();

                }
            } catch (Exception e) {
                Log.e("check_in Exception",e.toString());
            }
        } else {
            checkin = "&_LinkMenu=clock";
            new Thread(EnterBpm).start();
        }
	}

	private View.OnClickListener mBack = new View.OnClickListener() {
		public void onClick(View v) {
			Log.e(TAG, "Back");
			finish();
		}
	};

    /**
     * Signs in with the stored credentials off the UI thread. On success it loads the portal URL,
     * and on any other result it closes the activity.
     */
    Runnable EnterBpm = new Runnable() {
        public void run() {
            clsResultData LoginKeyResult = new clsResultData();

            LoginKeyResult.strServer = preference.getString("login_bpmserver", "");
            LoginKeyResult.strCompID = preference.getString("login_company", "");
            LoginKeyResult.strUserLogin = preference.getString("login_account", "");
            LoginKeyResult.strUserPwd = preference.getString("login_password", "");

            // 取得登入密碼
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try {
                // If the device ID is null or reading it throws, for example without phone
                // permission, ANDROID_ID is used as the key instead.
                LoginKeyResult.strPwdKey = tm.getDeviceId();
                if (LoginKeyResult.strPwdKey == null) {
                    LoginKeyResult.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                LoginKeyResult.strPwdKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

			// This call fills intReturnValue and strUri in the same object, and the check and URL
			// below read them.
			CallWebService.GetLoginKeyForApp(LoginKeyResult);

            // 有登入成功，顯示入口網頁
            if (LoginKeyResult.intReturnValue == 2) {

                String strURL;
                // With the server "Host", company "C1" and strUri "&k=x", this gives
                // combinUrl("host","/login.aspx?_company=") + "C1&k=x&_LinkMenu=clock&whouse=aw".
                strURL = CallWebService.combinUrl(LoginKeyResult.strServer.toLowerCase(), "/login.aspx?_company=") + LoginKeyResult.strCompID
                        + LoginKeyResult.strUri + checkin + "&whouse=aw";
                Log.d(TAG, strURL);
                final String finalStrURL = strURL;
                // EnterBpm runs on a worker thread, so the load is posted to the WebView's UI
                // thread.
                webview.post(new Runnable() {

                    @Override
                    public void run() {
                        webview.loadUrl(finalStrURL);
                    }
                });

            } else {
                finish();
            }
		}
	};
}
