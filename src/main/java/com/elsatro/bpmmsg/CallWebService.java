/*
 * Wraps calls to a SOAP 1.1 .NET web service whose address is held in a clsResultData object. Each
 * call method copies fields from that object into a request and posts it to the server address
 * joined with "/WebService.asmx" by combinUrl. It then writes the parsed reply back into the same
 * object, mainly intReturnValue and strMessage. Replies are strings split on "::" whose first part
 * is a numeric status that picks the case. Passwords and setting text are turned into digit
 * strings by enCode or Encrypt_StringToDigital, XOR schemes keyed by strPwdKey that reverse
 * themselves when the flag is false.
 */
package com.elsatro.bpmmsg;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallWebService {
	// 命名空間
	private static final String NAMESPACE = "http://tempuri.org/";
	// 設置TAG
	private static String TAG = "CallWebService";
	// 呼叫動作函式名(DOTNET)
	private static final String METHOD_RemoveDataForAndroidApp = "RemoveDataForAndroidApp";
	/**
	 * Each action string is NAMESPACE followed by the method name, and each call below passes one
	 * method name with its matching action.
	 */
	private static final String SOAP_ACTION_RemoveDataForAndroidApp = "http://tempuri.org/RemoveDataForAndroidApp";
	private static final String METHOD_SaveDataForAndroidApp = "SaveDataForAndroidApp";
	private static final String SOAP_ACTION_SaveDataForAndroidApp = "http://tempuri.org/SaveDataForAndroidApp";
	private static final String METHOD_CheckLogin = "CheckLoginForApp";
	private static final String SOAP_ACTION_CheckLogin = "http://tempuri.org/CheckLoginForApp";
	private static final String METHOD_LyUpdateDataForApp = "LyUpdateDataForApp";
	private static final String SOAP_ACTION_LyUpdateDataForApp = "http://tempuri.org/LyUpdateDataForApp";
	private static final String METHOD_LyGetLoginKeyForApp = "LyGetLoginKeyForApp";
	private static final String SOAP_ACTION_LyGetLoginKeyForApp = "http://tempuri.org/LyGetLoginKeyForApp";
	private static final String METHOD_LyGetQueryData = "LyGetQueryDataForApp";
	private static final String SOAP_ACTION_LyGetQueryData = "http://tempuri.org/LyGetQueryDataForApp";
	
	// 時間逾時
	private static int TimeOut = 50000;

	/**
	 * Expects a reply "code::info" or "code::info::version". For code 1, info is split on ";;".
	 * For example, "1::A;;B;;C;;W;;1;;0::5" gives intReturnValue 1, isNewVer true, hasCheckin
	 * true, hasGps false and BPMVer "5".
	 */
	public static void CheckLoginForApp(clsResultData rd) {
		Log.d(TAG, "CheckLoginForApp");
		// 接收回傳暫存字串
		String strResult = "";
		// 訊息暫存變數
		String[] strMsg;
		// 加密字串
		String enMsg = "";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_CheckLogin);
		// 用來確認login-key是否是正確的
		request.addProperty("strKey", rd.strKey);
		// 確認是否為真正的公司
		request.addProperty("vstrCompID", rd.strCompID);
		// 使用者帳號
		request.addProperty("strUserLogin", rd.strUserLogin);
		// 使用者密碼
		enMsg = enCode(rd.strUserPwd, true, rd.strPwdKey);
		request.addProperty("strUserPwd", enMsg);
		// 版本號
		request.addProperty("strVrsion", "3");
		request.addProperty("strPwdKey", rd.strPwdKey);
		request.addProperty("whouse", "aw");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The dotNet flag makes ksoap2 build the request in the form ASMX services read.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				combinUrl(rd.strServer, "/WebService.asmx"), TimeOut);
		try {
			androidHttpTransport.call(SOAP_ACTION_CheckLogin, envelope);
			// A reply that is not a plain value fails this cast; the exception is caught below and
			// turned into status 99.
			strResult = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d("strResult", strResult);

			strMsg = strResult.split("::");
			// BPMVer is only set when there are exactly three parts; otherwise it keeps whatever
			// value it had before.
			if (strMsg.length==3)
			{
				Log.d("BPMver", strMsg[2]);
				rd.BPMVer = strMsg[2];
			}
			
			// A first part that is not a number throws NumberFormatException, which lands in the
			// catch and gives status 99.
			switch (Integer.valueOf(strMsg[0])) {
			case 1:
				rd.intReturnValue = 1;
				String[] strInfo = strMsg[1].split(";;");
				// 公司名稱
				rd.strCompName = strInfo[0];
				// 部門名稱
				rd.strDepName = strInfo[1];
				// 姓名[資料庫中的登入者名稱]
				rd.strStaffName = strInfo[2];
				
				// More than three info fields marks the longer reply layout. With three or fewer,
				// only isNewVer is set, and hasCheckin and hasGps keep their earlier values.
				if (strInfo.length > 3)
				{
					rd.isNewVer = true;
					// 工作站名稱
					rd.strWksta = strInfo[3];
					//是否有打卡作業 將1轉為true 非1轉為false
					if (strInfo[4].equals("1"))
						rd.hasCheckin = true;
					else
						rd.hasCheckin = false;
					//是否有GPS作業 將1轉為true 非1轉為false
					if (strInfo[5].equals("1"))
						rd.hasGps = true;
					else
						rd.hasGps = false;
				}
				else
				{
					rd.isNewVer = false;
				}
				Log.d("rd.hasCheckin", ""+rd.hasCheckin);
				break;
			// Status 2 carries an address in the second part, stored in strUri for the caller.
			case 2:
				rd.intReturnValue = 2;
				rd.strUri = strMsg[1];
				break;
			case 0:
			// Status 4 is folded into 0 here, so the caller only sees a failure plus the server's
			// message.
			case 4:
				rd.intReturnValue = 0;
				rd.strMessage = strMsg[1];
				break;

			default:
				rd.intReturnValue = 99;
				rd.strMessage = "網路或網址錯誤!!";
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception : " + e.toString());
			rd.intReturnValue = 99;
			rd.strMessage = "網路或網址錯誤!!";
		}
	}

	/**
	 * 取得Login Key
	 * 
	 * @param rd
	 */
	public static void GetLoginKeyForApp(clsResultData rd) {
		// A success status of 1 is reported as intReturnValue 2, the same code CheckLoginForApp
		// uses for an address reply. The address arrives encoded and is decoded with enCode using
		// strPwdKey.
		Log.d(TAG, "GetLoginKeyForApp");
		String strResult = "";
		String[] strMsg;
		String enMsg = "";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_LyGetLoginKeyForApp);
		request.addProperty("strKey", rd.strKey);
		request.addProperty("vstrCompID", rd.strCompID);
		request.addProperty("strUserLogin", rd.strUserLogin);
		enMsg = enCode(rd.strUserPwd, true, rd.strPwdKey);
		request.addProperty("strUserPwd", enMsg);
		request.addProperty("strPwdKey", rd.strPwdKey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(combinUrl(rd.strServer, "/WebService.asmx"), TimeOut);

		try 
		{
			androidHttpTransport.call(SOAP_ACTION_LyGetLoginKeyForApp, envelope);
			strResult = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d(TAG, "strResult:" + strResult);
			strMsg = strResult.split("::");
			switch (Integer.valueOf(strMsg[0])) 
			{
			case 1:
				rd.intReturnValue = 2;
				Log.d(TAG, "OUri : " + strMsg[1]);
				rd.strUri =enCode(strMsg[1],false,rd.strPwdKey);
				Log.d(TAG, "Uri : " + rd.strUri);
				break;
			case 0:
			case 4:
				rd.intReturnValue = 0;
				rd.strMessage = strMsg[1];
				break;
			default:
				rd.intReturnValue = 99;
				rd.strMessage = "網路或網址錯誤!!";
				break;
			}
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "Exception : " + e.toString()); 
			rd.intReturnValue = 99;
			rd.strMessage = "網路或網址錯誤!!";
		}
	}

	/**
	 * Unlike the other calls, this keeps status codes 0 to 4 distinct. Status 1 needs four "::"
	 * parts; its last part becomes strUpdateKey, which UpdateDataForApp sends back.
	 */
	public static void GetQueryDataForApp(clsResultData rd) {
		Log.d(TAG, "GetQueryDataForApp");
		String strResult = "";
		String[] strMsg;
		String enMsg = "";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_LyGetQueryData);
		request.addProperty("strKey", rd.strKey);
		request.addProperty("vstrCompID", rd.strCompID);
		request.addProperty("strUserLogin", rd.strUserLogin);
		enMsg = enCode(rd.strUserPwd, true, rd.strPwdKey);
		request.addProperty("strUserPwd", enMsg);
		request.addProperty("strVrsion", "3");
		request.addProperty("strPwdKey", rd.strPwdKey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(combinUrl(rd.strServer, "/WebService.asmx"), TimeOut);

		try 
		{
			androidHttpTransport.call(SOAP_ACTION_LyGetQueryData, envelope);
			strResult = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d(TAG, "strResult : " + strResult);
			strMsg = strResult.split("::");

			switch (Integer.valueOf(strMsg[0])) 
			{
			case 1:
				rd.intReturnValue = 1;
				rd.strMessage = strMsg[1];
				rd.strMessage2 = strMsg[2];
				rd.strUpdateKey = strMsg[3];
				break;
			case 0:
				rd.intReturnValue = 0;
				rd.strMessage = strMsg[1];
				break;
			case 2:
				rd.intReturnValue = 2;
				rd.strUri = strMsg[1];
				break;
			// Status 3 carries no text, so a fixed message is stored.
			case 3:
				rd.intReturnValue = 3;
				rd.strMessage = "沒事";
				break;
			case 4:
				rd.intReturnValue = 4;
				rd.strMessage = strMsg[1];
				break;
			default:
				rd.intReturnValue = 99;
				rd.strMessage = "網路或網址錯誤!!";
				break;
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.toString());
			rd.intReturnValue = 99;
			rd.strMessage = "網路或網址錯誤!!";
		}

	}

	/**
	 * Sends strUpdateKey, the value GetQueryDataForApp stores from a status 1 reply. The reply is
	 * never read, so on success rd is left unchanged and intReturnValue keeps its earlier value.
	 */
	public static void UpdateDataForApp(clsResultData rd) {
		Log.d(TAG, "UpdateDataForApp");
		SoapObject request = new SoapObject(NAMESPACE, METHOD_LyUpdateDataForApp);
		request.addProperty("strKey", rd.strKey);
		request.addProperty("vstrCompID", rd.strCompID);
		request.addProperty("strUpdateKey", rd.strUpdateKey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(combinUrl(rd.strServer, "/WebService.asmx"), TimeOut);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION_LyUpdateDataForApp, envelope);
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "Exception : " + e.toString());
			rd.intReturnValue = 99;
			rd.strMessage = "網路或網址錯誤!!";
		}
	}

	/**
	 * 存檔用DOTNET
	 * @param rd
	 */
	public static void SaveDataForAndroidApp(clsResultData rd) {
		// The setting text is encoded with Encrypt_StringToDigital, which can carry characters
		// above 127. Failures here give intReturnValue 0, not 99.
		Log.d(TAG, "SaveDataForAndroidApp");
		String strResult = "";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_SaveDataForAndroidApp);
		request.addProperty("strKey", rd.strKey);
		request.addProperty("vstrCompID", rd.strCompID);
		request.addProperty("strSetting", Encrypt_StringToDigital(rd.strSetting, true, rd.strPwdKey));
		request.addProperty("strPwdKey", rd.strPwdKey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(combinUrl(rd.strServer, "/WebService.asmx"), TimeOut);

		try 
		{
			androidHttpTransport.call(SOAP_ACTION_SaveDataForAndroidApp, envelope);
			strResult = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d(TAG, "strResult:" + strResult);
			// Any reply starting with "1" counts as success. Otherwise the text after the first
			// "::" is the message; a reply without "::" throws and falls into the catch.
			if (strResult.startsWith("1")) 
			{
				rd.intReturnValue = 1;
				rd.strMessage = "";
			} 
			else 
			{
				rd.intReturnValue = 0;
				rd.strMessage = strResult.split("::")[1];
			}

		} 
		catch (Exception e) 
		{
			Log.d(TAG, "Exception : " + e.toString());
			rd.intReturnValue = 0;
			rd.strMessage = "網路或網址錯誤!!";
		}
	}

	/**
	 * 移除設定資料，錯誤時不回報
	 * @param rd
	 */
	public static void RemoveDataForAndroidApp(clsResultData rd) {
		// Sends a fixed strKey literal rather than rd.strKey. The reply is only logged, and
		// exceptions leave rd untouched.
		Log.d(TAG, "RemoveDataForAndroidApp");

		String strResult = "";  // 接收訊息回傳暫存變數
		SoapObject request = new SoapObject(NAMESPACE, METHOD_RemoveDataForAndroidApp);
		
		request.addProperty("strKey", "0902");
		request.addProperty("vstrCompID", rd.strCompID); 						// 客戶編號
		
		request.addProperty("strSetting", Encrypt_StringToDigital(rd.strSetting, true, rd.strPwdKey));
		request.addProperty("strPwdKey", rd.strPwdKey); 							// 密碼
		
 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(combinUrl(rd.strServer, "/WebService.asmx"), TimeOut);

		try 
		{
			androidHttpTransport.call(SOAP_ACTION_RemoveDataForAndroidApp, envelope);
			strResult = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d(TAG, "strResult:" + strResult);
		}
		catch (Exception e) 
		{
		}
	}

	/**
	 * 加解密或取出左方             enCode("登入名稱",true/false,"密碼")
	 * @param src strPwd
	 * @param isFlag true/false
	 * @param cpyKey rd.strPwdKey
	 * @return 密碼
	 */
	public static String enCode(String src, Boolean isFlag, String cpyKey) {
		// With isFlag true, each character is XORed with a key number and written as three digits,
		// and the whole is wrapped in "0" on each side. For key "12" and src "A": i=0 gives 9+0=9,
		// and 65^9=72, so the result is "00720". With isFlag false, the outer characters are
		// stripped, each three-digit group is read back as a character, and the same XOR restores
		// the original.
		String RetVal = "";
		if (isFlag.equals(false))
		{
			// 取出左方
			src = src.substring(1, src.length() - 1);
			RetVal = "";

			// Decoding needs the stripped length to be a multiple of three; otherwise substring
			// runs past the end.
			for (int i = 0; i < src.length(); i = i + 3)
			{
				RetVal = RetVal+ (char) val(src.substring(i, 3 + i));
			}
			src = RetVal;
		}

		RetVal = "";
		int intNum, J;

		for (int i = 0; i < src.length(); i++) // 逐格加密
		{
			
			intNum = 0;

			for (J = i; J < cpyKey.length(); J++) // 整理數字
			{
				// Adds each key character's code modulo 10 from position i to the end. The digit
				// '7' (code 55) adds 5, not 7.
				intNum = intNum + cpyKey.substring(J, J + 1).toCharArray()[0]% 10;
			}
			// Past the end of the key the sum is 0, so the position is used instead: key "12" at
			// i=2 gives 3.
			if (intNum == 0 || intNum > 127) // 為0或超過ASSII時，改為傾斜加密
			{
				intNum = i + 1;
			}

			int code = src.substring(i, i + 1).toCharArray()[0] ^ intNum;
			if (isFlag.equals(true))
				RetVal = RetVal + padLeft(String.valueOf(code), 3);
			else
				RetVal = RetVal + (char) code;
		}
		if (isFlag.equals(true))
		{
			RetVal = "0" + RetVal + "0"; // 左右各加一個0
		}
		return RetVal;
	}

	/**
	 * Reads a leading number: it keeps the first '.', keeps signs only before any digit, skips
	 * whitespace and stops at any other character. "072" gives 72.0, and a string with no usable
	 * characters makes parseDouble throw.
	 */
	public static double val(String expression) {
		StringBuilder cString = new StringBuilder();
		boolean hasDecimal = false;
		boolean hasSignInFront = false;
		for (int i = 0; i < expression.length(); i++) {
			char b = expression.charAt(i);
			if (b == '.' && hasDecimal == false) {
				hasDecimal = true;
				cString.append(b);
			} else if ((b == '-' || b == '+') && hasSignInFront == false) {
				cString.append(b);
			} else if (Character.isDigit(b)) {
				hasSignInFront = true;
				cString.append(b);
			} else if (Character.isWhitespace(b))
				continue;
			else
				break;
		}
		return Double.parseDouble(cString.toString());
	}

	/**
	 * Pads with zeros up to numOfPad when that is between 0 and 16 and longer than val: "72" with
	 * 3 gives "072". Longer values come back unchanged.
	 */
	public static String padLeft(String val, int numOfPad) {
		if (numOfPad > val.length() && numOfPad <= 16 && numOfPad >= 0) {
			return "0000000000000000".substring(0, numOfPad - val.length())
					+ val;
		} else
			return val;
	}

	/**
	 * 取得網址
	 * @param url1 http://......
	 * @param url2 /WebService.asmx
	 * @return http://......./WebService.asmx
	 */
	public static String combinUrl(String url1, String url2) {
		if (url1.trim().equals("")
				|| url2.trim().equals("")) {
			return url1 + url2;
		} else {
			Log.d(TAG, "combinUrl : " + url1.substring(url1.length() - 1));
			if (url1.substring(url1.length() - 1).equals("/")) {
				url1 = url1.substring(0, url1.length() - 1);
				Log.d(TAG, "url1 : " + url1);
			}
			Log.d(TAG, "combinUrl : " + url1 + url2);
			return url1 + url2;
		}
	}

	public static void appendLog(String text) {
		// The path is relative, so it resolves against the process working directory.
		File logFile = new File("sdcard/log.file");
		if (!logFile.exists()) {
			try {
				// If creation fails, the stack trace is printed and the append is still attempted.
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加解密或取出左方                    Encrypt_StringToDigital("內容" ,true/false, RETPwdKey) 
	 * @param strSrc 內容
	 * @param intFlag true(加密)false(解密)
	 * @param strKey RETPwdKey
	 * @return 加解密或取出左方後的內容
	 */
	public static String Encrypt_StringToDigital(String strSrc, boolean intFlag, String strKey) {
		// Works like enCode, but characters above 127 are written as " c ", three characters wide,
		// instead of digits. For key "12", "A中" encodes to "0072 中 0"; on decoding, "072" gives
		// 'H', XOR 9 gives back 'A', and " 中 " is trimmed to '中'.
		String strResult = "";
		if (intFlag == false) // 解密
		{
			strSrc = strSrc.substring(1, strSrc.length() - 1); // 去掉左右
			strResult = "";

			for (int i = 0; i < strSrc.length(); i = i + 3) // 逐格取值
			{
				// A group starting with a space holds one literal character, not a number.
				if (strSrc.substring(i, 3 + i).startsWith(" ")) // 有空白，代表非數字
				{
					strResult += strSrc.substring(i, 3 + i).trim();
				} else
					strResult += (char) val(strSrc.substring(i, 3 + i));
			}
			strSrc = strResult;
		}

		strResult = "";
		int Ltmp, J;
		for (int i = 0; i < strSrc.length(); i++) // 逐格加密
		{
			Ltmp = 0;
			for (J = i; J < strKey.length(); J++) // 累加數字
			{
				// The low byte of a key character above 127 is negative as a byte, and Java's %
				// keeps the sign. A character with code 200 becomes -56 and adds -6.
				Ltmp = Ltmp + ((byte) (strKey.charAt(J) & 0xff) % 10);
			}
			if (Ltmp == 0 || Ltmp > 127) // 為0或超過ASSII時，改為傾斜加密
			{
				Ltmp = i + 1;
				// The position fallback is reduced modulo 127 so the XOR value stays within 1 to
				// 127.
				if (Ltmp > 127) // 如果Ltmp是>127，則改為Ltmp = Ltmp % 127
				{
					Ltmp = Ltmp % 127;
				}
			}
			char chr = strSrc.substring(i, i + 1).charAt(0);
			if (chr >= (char) 0 && chr <= (char) 127) // 在ASSII之間
			{
				if (intFlag)
					strResult += padLeft(String.valueOf(chr ^ Ltmp), 3);
				else
					strResult += (char) (chr ^ Ltmp);
			} else {
				// Characters above 127 are never XORed, so encoding and decoding keep them as they
				// are.
				if (intFlag)
					strResult += " " + String.valueOf(chr) + " ";
				else
					strResult += String.valueOf(chr);
			}
		}
		if (intFlag) {
			strResult = "0" + strResult + "0"; // 左右各加一個0
		}
		return strResult;
	}
}
