/*
 * Displays the device's live tilt angle from the accelerometer and lets the user store it as the
 * calibration offset. getAccelerometer throttles readings to one per 250 ms, low-pass smooths the
 * y and z axes, turns them into whole degrees and updates the label. The sensor listener is
 * registered only between onResume and onPause. onPause also finishes the activity, so leaving the
 * screen closes it without saving.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the live tilt from the accelerometer. Calibrate stores it in Global.CalibrationAngle,
 * which CameraActivity subtracts from every reading.
 */
public class CalibrateActivity extends Activity implements SensorEventListener {

  private TextView angleView;
  /**
   * Last computed tilt in whole degrees; it stays 0 until the first accepted reading, so pressing
   * Calibrate early stores 0.
   */
  int angle = 0;
  private SensorManager sensorManager;
  private long lastUpdate;
  float accelerationY = 0;
  float accelerationZ = 0;
  /**
   * Weight of each new reading; 0.5 averages it with the smoothed value, so a smoothed 0 followed
   * by a reading of 4 gives 2.
   */
  final float filteringFactor = 0.5f;
  Button button;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
      setContentView(R.layout.calibrate); 
      angleView = (TextView) findViewById(R.id.labCrossWind);
      
      button = (Button) findViewById(R.id.butCalibrate);
      button.setOnClickListener(new OnClickListener() {
	  public void onClick(View view) { 
	  	  Global.CalibrationAngle = angle;
		  finish(); }
      });
      
      button.setOnLongClickListener(new OnLongClickListener(){     
    	@Override
		public boolean onLongClick(View view) {
        	Toast toast = Toast.makeText(getApplicationContext(), "Click to calibrate sensor.", Toast.LENGTH_LONG);
        	toast.show();
	        return true;
    	}
      });
  	  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
  	  lastUpdate = System.currentTimeMillis();
  }

  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) getAccelerometer(event);
  }
  
  private void getAccelerometer(SensorEvent event) {
	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		long actualTime = System.currentTimeMillis(); 
		// Readings within 250 ms of the last accepted one are dropped, not averaged.
		if (actualTime - lastUpdate < 250) return; 
		float y = event.values[1];
		float z = event.values[2];
		accelerationY  = filteringFactor*y + accelerationY*(1.0f - filteringFactor);
		accelerationZ  = filteringFactor*z + accelerationZ*(1.0f - filteringFactor);
		// Tilt about the x axis in degrees, truncated toward zero; a device lying flat face up
		// gives 0.
		angle = (int) (Math.atan2(-accelerationY, accelerationZ) * 180.0 / Math.PI);
		angleView.setText(String.format("%d°", angle));
		lastUpdate = actualTime;
	}
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // register this class as a listener for the accelerometer sensor
    sensorManager.registerListener(this,
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  protected void onPause() {
	    super.onPause();
	    sensorManager.unregisterListener(this);
	    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    // Because of this, the screen is never resumed after the user leaves it.
	    finish();
	  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // not used
  }

}
