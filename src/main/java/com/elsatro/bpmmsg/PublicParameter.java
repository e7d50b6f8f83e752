/*
 * Holds the SharedPreferences file name and the string keys under which the app stores its
 * settings, login data and dialog state; the notification and alarm services look up their values
 * through these names. The keys are names only, and the type and default of each value come from
 * the code that reads or writes it.
 */
package com.elsatro.bpmmsg;

public class PublicParameter {
	/**
	 * Name of the private preferences file that both services open in MODE_PRIVATE.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String Index_Company = "index_company";
	public static final String Index_Department = "index_department";	
	public static final String Index_Account = "index_account";	
	/**
	 * Long value in milliseconds; both services read it with a default of 300000 (5 minutes), and
	 * it sets the period of the polling alarm.
	 */
	public static final String Setting_UpdateTimes = "setting_updatetimes";	
	public static final String Notification_Ringtone = "notification_ringtone";
	public static final String Notification_Ringtone_Changword = "notification_ringtone_changword";
	/**
	 * String URI of the chosen sound; an empty string makes the services use the default
	 * notification sound.
	 */
	public static final String Notification_Ringtone_URI = "notification_ringtone_uri";
	public static final String Notification_Viber = "notification_viber";	
	public static final String Notification_LED = "notification_led";	
	public static final String Notification_Remind = "notification_remind";	
	/**
	 * Int style read with default 0; 0 is status bar, 1 is dialog and 2 is both.
	 */
	public static final String Notification_Style = "notification_style";	
	public static final String Notification_Style_Changword= "notification_style_changword";	
	/**
	 * Long value read with default 0; NotificationCenterService resets a nonzero value to 0 after
	 * each started check.
	 */
	public static final String Notification_Stop = "notification_stop";	
	public static final String Notification_Night = "notification_night";
	/**
	 * Boolean, read with default false, that makes status-bar alerts wake the screen.
	 */
	public static final String Notification_Nodispplay = "notification_notdisplay";			
	public static final String Notification_Stop_Changword = "notification_stop_changword";
	public static final String Notification_Night_StartTime_Changword = "notification_night_starttime_changword";	
	public static final String Notification_Night_FinishTime_Changword = "notification_night_finishtime_changword";	
	
	//Dialog
	public static final String strWksta = "strWksta";
	/**
	 * Quiet period hour and minute ints, read with defaults 23 and 0 for the start and 6 and 0 for
	 * the end.
	 */
	public static final String NightDialog_Start_Hour = "nightdialog_start_hour";
	public static final String NightDialog_Start_Minute = "nightdialog_start_minute";
	public static final String NightDialog_Finish_Hour = "nightdialog_finish_hour";
	public static final String NightDialog_Finish_Minute = "nightdialog_finish_minute";
	public static final String NightDialog_Current_Start_Hour = "nightdialog_current_start_hour";
	public static final String NightDialog_Current_Start_Minute = "nightdialog_current_start_minute";
	public static final String NightDialog_Current_Finish_Hour = "nightdialog_current_finish_hour";
	public static final String NightDialog_Current_Finish_Minute = "nightdialog_current_finish_minute";		
	public static final String NightDialog_Diff_Start_Finish = "nightdialog_diff_start_finish";	
	public static final String NightDialog_StartTime = "nightdialog_startTime";	
	public static final String NightDialog_StartTimeMillis = "nightdialog_startTimemillis";
	public static final String NightDialog_FinishTime = "nightdialog_finishTime";	
	public static final String NightDialog_FinishTimeMillis = "nightdialog_finishTimemillis";
	/**
	 * Boolean, read with default false; when true with night mode on, update alerts are held back.
	 */
	public static final String Night_Intervel_Flag = "night_intervel_flag";
	public static final String Dialog_News = "dialog_news";
	public static final String Dialog_Newvote = "dialog_newvote";
	public static final String Dialog_Youjob = "dialog_yourjob";
	public static final String Dialog_Yourmessage = "dialog_yourmessage";
	public static final String Dialog_Yourleavemessage = "dialog_yourleavemessage";	
	public static final String Dialog_SignForm = "dialog_sigmform";
	
	//更新訊息
	public static final String needUpdate = "needUpdate";

	//App
	public static final String Login_BPMServer = "login_bpmserver";
	/**
	 * Company, account and password strings read with empty defaults and copied into every server
	 * request.
	 */
	public static final String Login_Company = "login_company";
	public static final String Login_Account = "login_account";
	public static final String Login_Password = "login_password";
	public static final String Login_Autologin = "login_autologin";
	public static final String Login_Success = "login_success";
	
	public static final String HasGps = "HasGps";
	public static final String IsNewVer = "IsNewVer";
	public static final String HasCheckIn = "HasCheckIn";
	public static final String BPMVer = "BPMVer";	
	
}
