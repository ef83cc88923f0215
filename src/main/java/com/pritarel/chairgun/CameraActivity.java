/*
 * Shows the camera preview with a control layer on top and a live inclination reading from the
 * accelerometer. The camera is opened when the preview surface is created, previewed from
 * surfaceChanged with Global.CameraAngle as its display rotation, and released when the surface
 * goes. Each accepted sensor reading updates angle and its colour-coded label. Tapping the preview
 * stores angle in Global.INC and Cancel stores 0; either one calls Global.fillArrays only when the
 * value changes. The rotate button steps Global.CameraAngle by 90 and restarts the preview.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, SensorEventListener {

	private Camera camera;
	/**
	 * True only after startPreview succeeded; used to avoid stopping a preview that is not
	 * running.
	 */
	private boolean previewing = false;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private LayoutInflater controlInflater = null;
	/**
	 * Smoothed acceleration, starting at 0, so early readings are pulled toward zero.
	 */
	float accelerationY;
	float accelerationZ;
	final float filteringFactor = 0.5f;
	TextView angleText;
	private SensorManager sensorManager;
	private long lastUpdate;
	int setIndex = Global.setup;
	/**
	 * Displayed angle; it is set to 0 while the reading is out of range, so a tap at that moment
	 * stores 0.
	 */
	private int angle = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        controlInflater = LayoutInflater.from(getBaseContext());
        // The control layout is added over the preview with full-screen parameters, so its views
        // sit on top of the camera image.
        View viewControl = controlInflater.inflate(R.layout.control, null);
        LayoutParams layoutParamsControl
            = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addContentView(viewControl, layoutParamsControl);
        angleText = (TextView) findViewById(R.id.textAngleValue);

        ImageView backgroundView = (ImageView) findViewById(R.id.imageViewBG); 
        backgroundView.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			// Recomputing Global's arrays is skipped when the angle is unchanged.
    			if (Global.INC != angle) {
    				Global.INC = angle ;
    				Global.fillArrays();
    			}
    			finish();
    		}
        });
        
        backgroundView.setOnLongClickListener(new OnLongClickListener(){     
  	    	  public boolean onLongClick(View view) {
  	    	    Global.makeToast(getApplicationContext(),"Short tap to use the current angle");
  		        return true;
  		    	}
          });        
        
        Button button = (Button) findViewById(R.id.butCancel);
        button.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) { 
	    		if (Global.INC != 0) {
	    			Global.INC = 0 ;
	    			Global.fillArrays();
	    		}
	    		finish();
			}
        });

        button.setOnLongClickListener(new OnLongClickListener(){
      	  public boolean onLongClick(View view) {
      	    Global.makeToast(getApplicationContext(), "Set the Inclination angle to zero and quit");
  	        return true;
      	  }
        });        

        button = (Button) findViewById(R.id.butRotate);
        button.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) { 
	    		// Cycles through 0, 90, 180, 270 and back to 0; the preview is stopped before the
	    		// orientation change and restarted after it.
	    		Global.CameraAngle +=90 ;
	    		Global.CameraAngle %=360 ;
        		if (previewing) camera.stopPreview();
	    		camera.setDisplayOrientation(Global.CameraAngle) ;
	    		previewCamera() ;
			}
        });
        
        button.setOnLongClickListener(new OnLongClickListener(){
      	  public boolean onLongClick(View view) {
      	    Global.makeToast(getApplicationContext(),"Rotate image through 90 degrees");
  	        return true;
      	  }
        });        
    	  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    	  lastUpdate = System.currentTimeMillis();		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (previewing) camera.stopPreview();
		camera.setDisplayOrientation(Global.CameraAngle) ;
		previewCamera() ;
	}

	/**
	 * A failure is logged, and previewing is left as it was.
	 */
	public void previewCamera() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			previewing = true;
		} catch (Exception e) { Log.i("APP", "Cannot start preview"); }
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) { camera = Camera.open(); }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		camera = null;
		previewing = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long actualTime = System.currentTimeMillis(); 
			// Throttled as in the calibration screen, to one reading per 250 ms.
			if (actualTime - lastUpdate < 250) return;
			float y = event.values[1];
			float z = event.values[2];
			accelerationY  = filteringFactor*y + accelerationY*(1.0f - filteringFactor);
			accelerationZ  = filteringFactor*z + accelerationZ*(1.0f - filteringFactor);
			angle = (int) (Math.atan2(-accelerationY, accelerationZ) * 180.0/ Math.PI);
			// Offsets the raw tilt by 90 and takes off the calibration, then negates it. A raw -60
			// with no calibration shows -30.
			angle += 90;
			angle -= Global.CalibrationAngle ;
			angle = -angle;
			angleText.setTextColor(Color.RED);
			// Beyond 75 degrees either way the label shows ??? in red; within that range, under 21
			// is green, 21 to 50 is yellow and 51 to 75 is red.
			if (Math.abs(angle) > 75) {
				angle = 0;
				angleText.setText("???");
			} else {
				if (Math.abs(angle) < 21) angleText.setTextColor(Color.GREEN);
					else if (Math.abs(angle) < 51) angleText.setTextColor(Color.YELLOW);
				angleText.setText(String.format("%d°", angle));
			}
			lastUpdate = actualTime;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // The listener is dropped while paused, so no readings arrive in the background.
	    sensorManager.unregisterListener(this);
	}
	
	@Override
    public void onBackPressed() {
       super.onBackPressed();
       overridePendingTransition(R.anim.fadein, R.anim.fadeout);
       sensorManager.unregisterListener(this);
       finish();
    }
}
