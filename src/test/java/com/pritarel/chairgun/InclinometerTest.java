package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Jobs 15 (camera inclinometer) and 16 (calibrate inclinometer), with Robolectric's camera and sensor.
 * The screens drop readings closer than 250 ms by System.currentTimeMillis; instrumenting the app's
 * package puts that on Robolectric's clock, so the tests advance it instead of sleeping.
 */
@Config(instrumentedPackages = "com.pritarel.chairgun")
public class InclinometerTest extends AppTest {

	/** A device with a camera the app may use and an accelerometer. */
	private static Sensor accelerometer() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
		return s;
	}

	/** Gravity as the accelerometer reads it with the phone pitched back by deg from upright. */
	private static void tilt(Sensor s, double deg) {
		ShadowSystemClock.advanceBy(300, TimeUnit.MILLISECONDS);
		float g = 9.81f, y = (float) (g * Math.cos(Math.toRadians(deg))), z = (float) (g * Math.sin(Math.toRadians(deg)));
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] { 0, y, z }).build());
	}

	@Test
	public void angleButtonTakesCalibratedTiltAsInclineAndCancelZeroesIt() throws Exception {
		MainActivity main = launch();
		Sensor s = accelerometer();
		Global.CalibrationAngle = 3;	// as job 16 stores it
		click(main, R.id.butRETICLES);
		ActivityController<POIActivity> c = Robolectric.buildActivity(POIActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		POIActivity poi = c.get();
		click(poi, R.id.butAngle);
		CameraActivity cam = (CameraActivity) next(poi);
		SurfaceHolder h = ((SurfaceView) cam.findViewById(R.id.camerapreview)).getHolder();
		cam.surfaceCreated(h);	// the preview comes up on Robolectric's camera
		cam.surfaceChanged(h, 0, 320, 470);
		tilt(s, 20.5);
		String shown = text(cam, R.id.textAngleValue);
		int angle = Integer.parseInt(shown.substring(0, shown.length() - 1));
		assertEquals(-(20.5 + 3), angle, 1);
		click(cam, R.id.imageViewBG);
		assertTrue(cam.isFinishing());
		assertEquals(angle, Global.INC);
		// on a slope less gravity acts across the sight line, so the far zero moves out
		assertTrue(Global.FZR[0] > Global.ZR[0] + 1);
		c.pause().resume();
		assertEquals(String.valueOf(angle), text(poi, R.id.editTextAngle));

		click(poi, R.id.butAngle);
		cam = (CameraActivity) next(poi);
		click(cam, R.id.butCancel);
		assertTrue(cam.isFinishing());
		assertEquals(0, Global.INC);
		assertEquals(Global.ZR[0], Global.FZR[0], 0.1);
	}

	@Test
	public void preferencesCalibrateStoresCurrentTilt() throws Exception {
		MainActivity main = launch();
		Sensor s = accelerometer();
		click(main, R.id.butTOOLBOX);
		pick(0);
		PrefsActivity prefs = (PrefsActivity) next(main);
		click(prefs, R.id.butCAL);
		CalibrateActivity cal = (CalibrateActivity) next(prefs);
		// lying on its back, tipped 4.5 degrees
		tilt(s, 90 - 4.5);
		String shown = text(cal, R.id.labCrossWind);
		int angle = Integer.parseInt(shown.substring(0, shown.length() - 1));
		assertEquals(-4.5, angle, 1);
		click(cal, R.id.butCalibrate);
		assertTrue(cal.isFinishing());
		assertEquals(angle, Global.CalibrationAngle, 0);
	}
}
