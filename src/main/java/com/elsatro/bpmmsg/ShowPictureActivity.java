/*
 * Shows a picture screen for two seconds, then opens IndexActivity and finishes itself so back
 * does not return here. The delay runs through a Handler on the main thread, and onDestroy removes
 * the pending runnable.
 */
package com.elsatro.bpmmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class ShowPictureActivity extends Activity{
	
	
	Handler handler = new Handler();
	String TAG="ShowPictureActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_picture_activity);
		handler.postDelayed(timerRun,2000);
		
	
	}

	private final Runnable timerRun = new Runnable() {
		
		@Override
		public void run() {
		
				startActivity(new Intent(ShowPictureActivity.this,IndexActivity.class));
				finish();
			
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(timerRun); // left before the two seconds: open nothing
		super.onDestroy();
	}

}
