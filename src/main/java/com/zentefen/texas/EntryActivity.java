/*
 * Launch trampoline. onCreate records a non-empty notification id from the launch intent in both
 * GameInstance and GSDeviceInfo. onAttachedToWindow then starts GameActivity and finishes, so the
 * id is stored before the game activity starts.
 */
package com.zentefen.texas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylelor.GSDeviceInfo;

public class EntryActivity extends Activity{
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		try {
	        // Loads and initializes AsyncTask on the main thread that runs onCreate; any failure
	        // is ignored.
	        Class.forName("android.os.AsyncTask");
	    } catch(Throwable ignore) {
	        // ignored
	    }
	    super.onCreate(savedInstanceState);
	    Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String notify = extras.getString("GCM_NOTIFY_ID");
			if (notify != null && notify.length() > 0) {
				GameInstance.NOTIFY_ID_STRING = notify;
				GSDeviceInfo.setNotifyID(notify);
			}
		}
	}
	
	
	@Override
	public void onAttachedToWindow() { 
	   super.onAttachedToWindow();
	   Intent intent = new Intent(this, GameActivity.class);
	   startActivity(intent);
	   finish();
	}
}
