/*
 * Shows a portrait, full-screen splash with the app version while filling shared Global data:
 * screen size and storage paths, then, on a background thread, the saved preferences, arrays and
 * an internet check. After a fixed pause the thread opens MainActivity and finishes the splash.
 * The volatile launcher field ties each thread to the splash being visible: onStop clears it,
 * onRestart starts a new thread, and a thread opens the main screen only while it is still the
 * current launcher.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

public class SplashActivity extends Activity {

	private static String TAG = "com.pritarel.chairgun.SplashActivity";
	/**
	 * Delay in seconds; the launcher multiplies it by 1000, so 3 gives a 3000 ms pause.
	 */
	private static long SLEEP_TIME = 3; // Sleep for some time

	TextView view;
	// The launcher that may open the main screen. Leaving the splash drops it, and coming back
	// starts a new one.
	volatile IntentLauncher launcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before setContentView below, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);

		// set global common data
        Global.init();
        
        // determine screen size
        Display display = getWindowManager().getDefaultDisplay();
        Global.screenWidth = display.getWidth();
		Global.screenHeight = display.getHeight();
        Global.log("width =  " + Global.screenWidth + " height = " + Global.screenHeight + " version=" + Build.VERSION.RELEASE);
        
        // file storage directory
		Context c = getApplicationContext();
		PackageManager pm = c.getPackageManager();
		String packageName = c.getPackageName();
		
		// The internal path sits under the app's private files directory, and the Ex path under
		// the external storage root, both with the same folder name.
		Global.storagePath = new File(getFilesDir() + "/ChairGun_userfiles");
		Global.storagePathEx = new File(Environment.getExternalStorageDirectory() + "/ChairGun_userfiles");

		// Kept when the package lookup fails, so the label then reads "Vnot available".
		String version = "not available";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch( PackageManager.NameNotFoundException e ) {
			// no version defined
		}

		view = (TextView)findViewById(R.id.textView2);
		// A versionName of 1.4 shows as "V1.4".
		view.setText(String.format("V%s", version));

		launcher = new IntentLauncher();
		launcher.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		launcher = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The new thread repeats the whole load and the full delay before opening the main screen.
		launcher = new IntentLauncher();
		launcher.start();
	}

	public int[] getScreenSize()
	{
		Point size = new Point();
	    Display display = getWindowManager().getDefaultDisplay();

        int result[]	= new int[2];
	    // Index 0 holds the width and index 1 the height, read from the default display as
	    // onCreate does.
	    result[0]   	= display.getWidth();
	    result[1]   	= display.getHeight();
	    
	    return result;
	}
	
	private class IntentLauncher extends Thread {

		/**
		 * Load settings, sleep for some time and then start the main activity.
		 */
		@Override
		public void run() {
			
			Global.readPrefs(getApplicationContext());			
			Global.fillArrays();
            Global.isInternet = Global.isConnectedToInternet(getApplicationContext());
            Global.log("isInternet =  " + Global.isInternet);
            try {
				// A failed sleep is only logged, and the launch check below still runs.
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			// start the main screen, unless the user has left the splash meanwhile
			if (launcher != this)
				return;
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);

			// close the splash activity
			SplashActivity.this.finish();
		}
	}
}
