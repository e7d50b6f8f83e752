/*
 * Carries server, login, company, staff, update and check-in values as public fields with defaults
 * and no logic, so callers fill and read them directly; strKey, vstrWhoUse and BPMVer start with
 * fixed non-empty values.
 */
package com.elsatro.bpmmsg;

class clsResultData {

	// Login intent Return Data
	public String strServer = "";
	public String strKey = "0902";
	public String strCompID = "";
	public String strUserLogin = "";
	public String strUserPwd = "";
	public String strVrsion = "";
	public String strPwdKey = "";

	public int intReturnValue = 0;

	public String strMessage = "", strMessage2 = "";
	public String strCompName = "";
	public String strDepName = "";
	public String strStaffName = "";
	public String strUri = "";
	public String strUpdateKey = "";
	public String vstrWhoUse = "aw";
	public String strWksta = "";
	
	//Checkin Information
	public boolean hasCheckin = false;
	public boolean hasGps = false;
	
	public boolean isNewVer = false; 
	
	public String strSetting = "";
	public String BPMVer = "0";

	clsResultData() {
	}

}
