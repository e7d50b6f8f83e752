/*
 * Lets the user pick a nightly start and finish time and saves them, along with how long remains
 * until each comes round. Each button opens a 24-hour TimePickerDialog preset from the saved hour
 * and minute. Its listener zero-pads the choice to "HH:MM", shows it, passes it to
 * NotificationSettingActivity and commits several preference keys through the shared editor.
 * onStart refills both labels from the saved strings. onDestroy, when a time was picked in this
 * instance, turns the saved start and finish into millisecond delays from the current clock time.
 */
package com.elsatro.bpmmsg;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class NightDialogActivity extends Activity
{
	private String TAG = NightDialogActivity.class.getSimpleName();
	//FinishTime default = 6
	//StartTime default = 23
	Button mBtnStartTime,mbtnFinishTime;
	SharedPreferences preference;
	/**
	 * Static, so every instance of this activity shares one editor; each onCreate replaces it with
	 * a new editor on the same file, and nothing is saved until commit is called.
	 */
	static SharedPreferences.Editor editor;
	TextView mTxtStartTimeChangword,mTxtFinishTimeChangword;
	//時間
	int mHourFinish,mMinuteFinish;
	String mStrHourFinish="06";
	String mStrMinuteFinish="00";
	int mHourStart,mMinuteStart;
	String mStrHourStart ="23";
	String mStrMinuteStart ="00";
	private int myHour,myMinute;
	
	String mTimeStringStart,mTimeStringFinish;
	
	int mYearStart,mMonthStart,mDayStart;
	int mYearFinish,mMonthFinish,mDayFinish;
	final Calendar cStart  = Calendar.getInstance();
	final Calendar cFinish = Calendar.getInstance();
	long StartTimeMillis,FinishTimeMillis;
	long mDiffMilliSeconds;
	final static int START_TIMEPICKER = 0;
	final static int FINISH_TIMEPICKER = 1;
	//一天的秒數
	int ONE_DAY = 24*3600; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.night_dialog);
		// Every key this class reads and writes lives in this private file.
		preference  = getSharedPreferences("MyPrefsFile",MODE_PRIVATE); 
		editor  = preference.edit();
		
		// Binds the views and listeners here so they exist before onStart writes the labels.
		findView();
	}
	/**
	 * Runs after onCreate and again each time the screen becomes visible, so the labels always
	 * show the last committed times.
	 */
	public void onStart(){
		super.onStart();
		setPreference();
		
	}//onStart
	public void findView(){
		mBtnStartTime = (Button)findViewById(R.id.btn_night_starttime);
		mbtnFinishTime = (Button)findViewById(R.id.btn_night_finishtime);
		
		mTxtStartTimeChangword = (TextView)findViewById(R.id.txt_nightdialog_starttime_changword);
		mTxtFinishTimeChangword = (TextView)findViewById(R.id.txt_nightdialog_finishtime_changword);
		
		// Each button passes its own id constant to showDialog, and onCreateDialog switches on
		// that id to build the matching picker.
		mBtnStartTime.setOnClickListener(mStartTime);
		mbtnFinishTime.setOnClickListener(mFinishTime);
	}//findview
	private View.OnClickListener mStartTime = new View.OnClickListener()
    {
          public void onClick(View v)
          {
        	  showDialog(START_TIMEPICKER);
        	  Log.e(TAG,"StartTime");
          }
    };
    private View.OnClickListener mFinishTime = new View.OnClickListener()
	{
		public void onClick(View v)
		{ 
			
			showDialog(FINISH_TIMEPICKER);
          	Log.e(TAG,"FinishTime");
		}
	};
    /**
     * showDialog calls this only the first time each id is shown in this activity, and later shows
     * reuse that dialog. The preset therefore comes from the preferences as they stood at first
     * creation. The final true selects 24-hour mode.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	switch (id) {
		case START_TIMEPICKER:
			Log.d(TAG,"Start time show time picker");
			return new TimePickerDialog(this, mStartTimeSetListener,
	        		preference.getInt("nightdialog_current_start_hour",23), 
	        		preference.getInt("nightdialog_current_start_minute",0), true);
		case FINISH_TIMEPICKER:
			Log.d(TAG,"Finsh time show time picker");
			return new TimePickerDialog(this, mFinishTimeSetListener,
	        		preference.getInt("nightdialog_current_finish_hour",6), 
	        		preference.getInt("nightdialog_current_finish_minute",0), true);
		}
    	// An id other than the two constants gets no dialog.
    	return null;
	}//oncreatedialog
    /**
     * Handles a picked start time: it stages the raw hour and minute, builds the padded label, and
     * commits everything in a single call at the end.
     */
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
        	
        	mYearStart  = cStart.get(Calendar.YEAR);
            mMonthStart = cStart .get(Calendar.MONTH) + 1;
            mDayStart   = cStart .get(Calendar.DAY_OF_MONTH);
            
            
            mHourStart=hourOfDay;
            mMinuteStart=minute;
            editor.putInt("nightdialog_current_start_hour", mHourStart);
            editor.putInt("nightdialog_current_start_minute", mMinuteStart);
           
            Log.e(TAG,"****mHourStart  "+hourOfDay);
            Log.e(TAG,"%%%%mMinuteStart  "+minute);
       	  // Pads single digits so each part is always two characters, e.g. 7 and 5 give "07:05",
       	  // while 14 and 30 give "14:30".
       	  if(mHourStart<=9)
            {
        	  Log.e(TAG,"<9****mHourStart  "+String.valueOf(hourOfDay));
        	  mStrHourStart="0"+String.valueOf(hourOfDay);
            }
        	  
        	else
            { 
            	mStrHourStart=String.valueOf(hourOfDay);        	
            }
        
       	  
       	  if(mMinuteStart<=9)
          {
       		  Log.e(TAG,"<9%%%%mMinuteStart  "+String.valueOf(minute));
       		  mStrMinuteStart="0"+String.valueOf(minute);
          }
       	 else 
          {
       		mStrMinuteStart=String.valueOf(minute);
          }
       	  mTimeStringStart=mStrHourStart+":"+mStrMinuteStart;
         
       	  Log.e(TAG,"@@@@@@@@  "+mTimeStringStart);
      	  Log.e(TAG,"@@@@@@@@  "+mTimeStringStart);
      	  mTxtStartTimeChangword.setText(mTimeStringStart);
     
      	  // Sends the new text to the settings screen's static setter as well as to this screen's
      	  // label.
      	  NotificationSettingActivity.setNightStartTime(mTimeStringStart);
      	 		 
       	 
        	  // setPreference reads the changword key to restore the label. The hour and minute
        	  // are stored under both the "current" keys and the plain keys.
        	  editor.putString("notification_night_starttime_changword",mTimeStringStart);
        	  editor.putString("nightdialog_startTime", mTimeStringStart);
        	  editor.putInt("nightdialog_start_hour",hourOfDay);
        	  editor.putInt("nightdialog_start_minute",minute);
        	  editor.commit();
              Log.d(TAG,"Time return  "+mTimeStringStart);
            
          
        	
        }
    };//TimePickerDialog
    /**
     * Follows the same steps as the start listener for the finish time, writing to the finish
     * keys.
     */
    private TimePickerDialog.OnTimeSetListener mFinishTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
        	mYearFinish  = cFinish.get(Calendar.YEAR);
            mMonthFinish = cFinish .get(Calendar.MONTH) + 1;
            mDayFinish   = cFinish .get(Calendar.DAY_OF_MONTH);
        	
            mHourFinish=hourOfDay;
            mMinuteFinish=minute;
            editor.putInt("nightdialog_current_finish_hour", mHourFinish);
            editor.putInt("nightdialog_current_finish_minute", mMinuteFinish);
            FinishTimeMillis = cFinish.getTimeInMillis();
            
            Log.e(TAG,"****mHourFinish  "+hourOfDay);
            Log.e(TAG,"%%%%mMinuteFinish  "+minute);
        
        	  if(mHourFinish<=9)
        	  {
        		  Log.e(TAG,"<9%%%%mHourFinish  "+hourOfDay);
        		  mStrHourFinish="0"+String.valueOf(hourOfDay);
        	  }
        	  else 
        	  {
         		mStrHourFinish=String.valueOf(hourOfDay);        	
        	  }
        
        	  
        	  if(mMinuteFinish<=9)
              {
        		  Log.e(TAG,"<9%%%%mMinuteFinish  "+minute);
        		  mStrMinuteFinish="0"+String.valueOf(minute);
              }
        	 else 
              {
        		mStrMinuteFinish=String.valueOf(minute);
              }
        	  mTimeStringFinish=mStrHourFinish+":"+mStrMinuteFinish;
          
        	  mTxtFinishTimeChangword.setText(mTimeStringFinish);
        	  
        	  NotificationSettingActivity.setNightFinishTime(mTimeStringFinish);
          	 	
          
          	  
         	  editor.putString("notification_night_finishtime_changword",mTimeStringFinish);
        	  editor.putString("nightdialog_finishTime", mTimeStringFinish);
        	  editor.putInt("nightdialog_finish_hour", mHourFinish);
        	  editor.putInt("nightdialog_finish_minute", mMinuteFinish);
        	  editor.commit();
        	  Log.d(TAG,"Time return  "+mTimeStringFinish);
        	
        }
    };//TimePickerDialog
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Both hours are still 0 unless a picker set one in this instance, so leaving without
    	// picking stores nothing. Picking hour 0 for both times also skips this block.
    	if(mHourStart!=0 || mHourFinish!=0)
    	{
    		// A time not picked in this instance keeps its saved one, or the default 23:00 / 06:00.
    		mHourStart = preference.getInt("nightdialog_current_start_hour", 23);
    		mMinuteStart = preference.getInt("nightdialog_current_start_minute", 0);
    		mHourFinish = preference.getInt("nightdialog_current_finish_hour", 6);
    		mMinuteFinish = preference.getInt("nightdialog_current_finish_minute", 0);
    		Log.d(TAG,"Start hour "+mHourStart);
    		Log.d(TAG,"Finish hour "+mHourFinish);
    		Calendar calendar = Calendar.getInstance();
    		// HOUR_OF_DAY runs from 0 to 23, matching the picker's 24-hour values, so all three
    		// second counts share one scale.
    		int hour  = calendar.get(Calendar.HOUR_OF_DAY);
    		int Minute= calendar.get(Calendar.MINUTE);
    		
    		// Example: now 22:30, start 23:00, finish 06:00 gives now=81000, start=82800 and
    		// finish=21600. Finish 06:00 has passed, so it becomes 108000. Stored values are
    		// 1,800,000 and 27,000,000 ms.
    		int nowtimeSeconds = (hour*60 + Minute)*60;
    		int startTimeSeconds=(mHourStart*60+mMinuteStart)*60;
    		int finishTimeSeconds=(mHourFinish*60+mMinuteFinish)*60;
    		if(mHourFinish>mHourStart)
    		{ 
    			Log.d(TAG,"Finish > Start");
    			Log.d(TAG,"Now hour = "+hour);
                Log.d(TAG,"Now Minute = "+Minute);
                Log.d(TAG,"Start hour = "+mHourStart);
                Log.d(TAG,"Start minute = "+mMinuteStart);
    			// A time already past today, to the minute, moves to tomorrow.
    			if(startTimeSeconds<nowtimeSeconds) {startTimeSeconds += ONE_DAY; }//加一天
    			if(finishTimeSeconds<nowtimeSeconds) {finishTimeSeconds += ONE_DAY; }//加一天
    		  	
    					// After the shift each target is at or after now, so the difference is the
    					// wait until it. A time equal to now gives 0, and the largest wait is
    					// under a day, so it stays below 86,400,000 ms and fits an int.
    					editor.putInt("nightdialog_startTimemillis", Math.abs(nowtimeSeconds-startTimeSeconds)*1000);
    					editor.putInt("nightdialog_finishTimemillis", Math.abs(nowtimeSeconds-finishTimeSeconds)*1000);
    					
    				
    	
    		}// finish start
    		else 
    		{
    			Log.d(TAG,"Finish < Start");
    			Log.d(TAG,"Finish > Start");
    			Log.d(TAG,"Now hour = "+hour);
                Log.d(TAG,"Now Minute = "+Minute);
                Log.d(TAG,"Start hour = "+mHourStart);
                Log.d(TAG,"Start minute = "+mMinuteStart);
    			
    			if(startTimeSeconds<nowtimeSeconds) {startTimeSeconds += ONE_DAY; }//加一天
    			if(finishTimeSeconds<nowtimeSeconds) {finishTimeSeconds += ONE_DAY; }//加一天
    			editor.putInt("nightdialog_startTimemillis", Math.abs(nowtimeSeconds-startTimeSeconds)*1000);
				editor.putInt("nightdialog_finishTimemillis", Math.abs(nowtimeSeconds-finishTimeSeconds)*1000);
    		}
    		// One commit writes both delays together; if the block is skipped, the stored delays
    		// keep their earlier values.
    		editor.commit();
    	}
        
    	
    	Log.d(TAG,"mDiffMilliSeconds  "+mDiffMilliSeconds);
    }
    /**
     * Reads the label strings saved by the listeners, falling back to 23:00 and 06:00 when none is
     * stored yet.
     */
    public void setPreference()
    {
    	String startTime = preference.getString("notification_night_starttime_changword", "23:00");
        String finishTime = preference.getString("notification_night_finishtime_changword", "06:00");
    	mTxtStartTimeChangword.setText(startTime);
    	mTxtFinishTimeChangword.setText(finishTime);
    	
    }
   
}
