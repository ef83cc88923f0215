package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The camera inclinometer and its calibration, with Robolectric's camera and sensor.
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

	/** POI's Angle button opens the camera screen, whose preview comes up on Robolectric's camera. */
	private static CameraActivity camera(POIActivity poi) throws Exception {
		click(poi, R.id.butAngle);
		CameraActivity cam = (CameraActivity) next(poi);
		SurfaceHolder h = ((SurfaceView) cam.findViewById(R.id.camerapreview)).getHolder();
		cam.surfaceCreated(h);
		cam.surfaceChanged(h, 0, 320, 470);
		return cam;
	}

	/** The angle a screen shows, without its degree sign. */
	private static int shown(Activity a, int id) {
		String shown = text(a, id);
		return Integer.parseInt(shown.substring(0, shown.length() - 1));
	}

	@Test
	public void angleButtonTakesCalibratedTiltAsInclineAndCancelZeroesIt() throws Exception {
		MainActivity main = launch();
		Sensor s = accelerometer();
		Global.CalibrationAngle = 3;	// as the calibration screen stores it
		ActivityController<POIActivity> c = openPOI(main);
		POIActivity poi = c.get();
		CameraActivity cam = camera(poi);
		tilt(s, 20.5);
		int angle = shown(cam, R.id.textAngleValue);
		assertEquals(-(20.5 - 3), angle, 1);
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
		int angle = shown(cal, R.id.labCrossWind);
		assertEquals(-4.5, angle, 1);
		click(cal, R.id.butCalibrate);
		assertTrue(cal.isFinishing());
		assertEquals(angle, Global.CalibrationAngle, 0);

		// the same sensor, 4.5 degrees off, held level in the camera screen: the offset is taken off
		resume(main);
		CameraActivity cam = camera(openPOI(main).get());
		tilt(s, -4.5);
		assertEquals(0, shown(cam, R.id.textAngleValue), 1);
	}
}
