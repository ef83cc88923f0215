package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Toolbox > Calculation Items: wind deflection, BC from POI, optimum zero and maximum range. */
public class CalculatorsTest extends AppTest {

	private static Activity calc(MainActivity main, int item) throws Exception {
		click(main, R.id.butTOOLBOX);
		pick(1);
		pick(item);
		return next(main);
	}

	/** The first number of each line of a text view (NaN for a blank line). */
	private static float[] nums(Activity a, int id) {
		String[] l = text(a, id).split("\n");
		float[] f = new float[l.length];
		for (int i = 0; i < l.length; i++) f[i] = l[i].isEmpty() ? Float.NaN : Float.parseFloat(l[i].trim().split("\\s+")[0]);
		return f;
	}

	@Test
	public void windDeflectionTableFollowsSpeedAndAngle() throws Exception {
		MainActivity main = launch();
		Activity w = calc(main, 1);
		assertTrue(text(w, R.id.textCalibrationMag).endsWith("(Yard)   (in)  (moa)  (mil)  (clk)"));
		float d = Global.drift[0][50];
		String[] row = text(w, R.id.TextView01).split("\n")[10].trim().split("\\s+");
		assertEquals("50", row[0]);
		assertEquals(d, Float.parseFloat(row[1]), 0.05);
		assertEquals(4 * Float.parseFloat(row[2]), Float.parseFloat(row[4]), 0.55);	// clicks = MOA x 4
		// drift grows with the crosswind: 10 mph at 90 deg doubles it, at 30 deg halves that again
		type(w, R.id.editWS, "10");
		assertEquals(2 * d, Global.drift[0][50], 1e-3);
		type(w, R.id.editWA, "30");
		assertEquals(d, Global.drift[0][50], 1e-3);
		click(w, R.id.butStep10);
		assertEquals("50", text(w, R.id.TextView01).split("\n")[5].trim().split("\\s+")[0]);

		// in metric 4 mph shows as 6 km/h; Done on another box keeps 4 mph, not the 3.73 of 6 km/h
		type(main, R.id.editWS, "4");
		pref(main, R.id.metricCheckbox);
		w = calc(main, 1);
		assertEquals("6", text(w, R.id.editWS));
		d = Global.drift[0][50];
		type(w, R.id.editWA, text(w, R.id.editWA));
		assertEquals(d, Global.drift[0][50], Math.abs(d) * 0.01);
	}

	@Test
	public void bcFromMeasuredPoiIsStored() throws Exception {
		MainActivity main = launch();
		Activity b = calc(main, 2);
		assertEquals("40", text(b, R.id.editCalcZR));
		assertEquals("60", text(b, R.id.editCalcTR));
		type(b, R.id.editCalcPOI, "-300");
		click(b, R.id.butCalc);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Impossible Result?"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// a lower POI needs a lower BC; accepted, the main screen shows that POI at 60 yd
		type(b, R.id.editCalcPOI, "-6.5");
		click(b, R.id.butCalc);
		float bc = Float.parseFloat(text(b, R.id.textNewBC).substring(9));
		assertTrue(bc < 0.02f);
		click(b, R.id.butAccept);
		assertTrue(b.isFinishing());
		assertEquals(bc, Global.BC[0], 1e-6);
		resume(main);
		type(main, R.id.editTR, "60");
		assertEquals(-6.5f, Global.poi[0][60], 0.06);
	}

	@Test
	public void optimumZeroKeepsThePathInTheKillZone() throws Exception {
		MainActivity main = launch();
		Activity o = calc(main, 3);
		assertEquals(View.INVISIBLE, o.findViewById(R.id.butAccept).getVisibility());
		type(o, R.id.editKZ, "2");
		float[] r = nums(o, R.id.textView1);	// near PBR, near zero, apogee, far zero, far PBR
		assertTrue(r[0] <= r[1] && r[1] < r[2] && r[2] < r[3] && r[3] <= r[4]);
		assertEquals(r[3], Global.FZR[0], 0.5);
		// the path stays within +-1 inch from near to far point-blank range
		assertTrue(Global.peak[0] <= 1);
		for (int i = (int) r[0]; i <= r[4]; i++) assertTrue(Global.poi[0][i] >= -1);
		click(o, R.id.butAccept);
		assertEquals(r[3], Global.ZR[0], 0);
		assertTrue(o.isFinishing());
	}

	@Test
	public void maximumRangeInYardsAndMetres() throws Exception {
		MainActivity main = launch();
		// range, angle, -, terminal velocity, energy, -, height, range at height, -, flight time
		float[] y = nums(calc(main, 4), R.id.textView1);
		assertTrue(y[1] > 0 && y[1] < 45);
		assertTrue(y[3] > 0 && y[3] < 780);
		assertEquals(8.44f / 7000 * y[3] * y[3] / 64.348f, y[4], 0.05);
		assertTrue(y[6] > 0 && y[7] > y[0] / 2 && y[7] < y[0]);
		assertTrue(y[9] > y[0] * 3 / 780);
		// the same flight in metres (the range converted once)
		click(main, R.id.butTOOLBOX);
		pick(0);
		click(next(main), R.id.metricCheckbox);
		float[] m = nums(calc(main, 4), R.id.textView1);
		assertEquals(y[0] * 0.9144f, m[0], 1);
		assertEquals(y[3] * 0.3048f, m[3], 0.7);
		assertEquals(y[6] * 0.3048f, m[6], 1);
		assertEquals(y[7] * 0.9144f, m[7], 1);
	}
}
