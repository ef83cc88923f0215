package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** The main calculator, and the engine rules its boxes rest on. */
public class MainCalculatorTest extends AppTest {

	/** A result box's lines as numbers (NaN for Inf): 2 POI, 3 clicks, 4 MOA, 5 mil/dot, 6 drift, 7 energy, 8 velocity, 9 time. */
	private static float[] box(Activity a, int id) {
		String[] l = text(a, id).split("\n");
		float[] f = new float[l.length];
		for (int i = 2; i < l.length; i++) {
			try {
				f[i] = Float.parseFloat(l[i]);
			} catch (NumberFormatException e) {
				f[i] = Float.NaN;
			}
		}
		return f;
	}

	@Test
	public void typedSetupFillsTheBoxes() throws Exception {
		MainActivity main = launch();
		set(main, R.id.editMV, "800");
		set(main, R.id.editZR, "30");
		type(main, R.id.editTR, "45");
		assertEquals(800f, Global.MV[0], 0);
		assertEquals(30f, Global.ZR[0], 0);
		assertEquals(45, Global.TR);
		float[] m = box(main, R.id.textMuzzle), z = box(main, R.id.textZero), t = box(main, R.id.textTarget);
		// scope height below the sight line at the muzzle, back on it at the zero range, coming down
		assertEquals(-Global.SH[0], m[2], 0.005);
		assertEquals(0, z[2], 0.005);
		assertEquals(30, Global.FZR[0], 0.05);
		assertTrue(Global.NZR[0] < 30);
		assertEquals(800, m[8], 0);
		assertTrue(t[8] < z[8] && z[8] < 800);
		// ft.lb = grains / 7000 x v² / 2g; MOA and mil (mil-dots at CalMag) of the POI at 45 yd; clicks = -MOA x 4
		float v = Global.velocity[0][45];
		assertEquals(v, t[8], 0.5);
		assertEquals(Global.WT[0] / 7000 * v * v / 64.348f, t[7], 0.05);
		assertEquals(t[2] / (1.04720f * 0.45f), t[4], 0.06);
		assertEquals(t[2] / (3.6f * 0.45f), t[5], 0.006);
		assertEquals(-4 * t[4], t[3], 0.8);
		// 5 mph (88 in/s) full crosswind: drift = crosswind x (flight time - range / muzzle velocity)
		assertEquals(88 * (t[9] - 135 / 800f), Math.abs(t[6]), 0.12);

		// drift in cm, POI in inches: the units column follows both
		pref(main, R.id.cmDrift);
		String[] u = text(main, R.id.textUnits).split("\n");
		assertEquals("Inch", u[2]);
		assertEquals("cm", u[6]);
		assertEquals(Global.drift[0][45] * 2.54f, box(main, R.id.textTarget)[6], 0.05);
	}

	@Test
	public void fieldsAreClampedAndBadTextKeepsTheStoredValue() throws Exception {
		MainActivity main = launch();
		set(main, R.id.editWT, "1000");
		set(main, R.id.editBC, "-0,03");
		set(main, R.id.editSH, "20");
		set(main, R.id.editINC, "-90");
		set(main, R.id.editWS, "100");
		set(main, R.id.editCPMOA, "500");
		type(main, R.id.editRH, "150");
		assertEquals(500f, Global.WT[0], 0);
		assertEquals(0.03f, Global.BC[0], 0);
		assertEquals(12f, Global.SH[0], 0);
		assertEquals(-75, Global.INC);
		assertEquals(60f, Global.WS, 0);
		assertEquals(100f, Global.CPMOA[0], 0);
		assertEquals(100, Global.HUMIDITY);
		// zero range at most a quarter of the maximum range, target range 10 short of the useful range
		set(main, R.id.editZR, "1000");
		type(main, R.id.editTR, "900");
		assertEquals(Global.Get_MaxRange(780, 0.03f) / 4, Global.ZR[0], 0);
		assertEquals(Global.MaxR[0] - 10, Global.TR);
		// empty or unparsable: the stored value stays and the field shows it again
		set(main, R.id.editMV, "");
		type(main, R.id.editBC, "abc");
		assertEquals(780f, Global.MV[0], 0);
		assertEquals(0.03f, Global.BC[0], 0);
		assertEquals("780", text(main, R.id.editMV));
		assertEquals("0.0300", text(main, R.id.editBC));
	}

	@Test
	public void eachSetupsZeroRangeCapFliesItsOwnDragCurve() throws Exception {
		launch();
		Global.Curve[0] = 3;	// the current setup on the sphere, setup 1 on G1
		Global.MV[1] = 900;
		Global.BC[1] = 0.03f;
		Global.ZR[1] = 80;
		Global.checkSanity();
		assertEquals(80, Global.ZR[1], 0);
	}

	@Test
	public void metricEntriesGiveTheSamePhysicsAsImperial() throws Exception {
		MainActivity main = launch();
		pref(main, R.id.metricCheckbox);
		set(main, R.id.editWT, "0.55");
		set(main, R.id.editMV, "250");
		set(main, R.id.editZR, "30");
		type(main, R.id.editTR, "50");
		assertEquals(0.55f * 15.4323f, Global.WT[0], 1e-4);
		assertEquals(250 * 3.28084f, Global.MV[0], 1e-3);
		assertEquals("\n\ncm\nClick\nMoA\nDot\ncm\nJoule\nm/s\nsec.", text(main, R.id.textUnits));
		assertEquals(0, box(main, R.id.textZero)[2], 0.005);
		float v = Global.velocity[0][50], p = Global.poi[0][50], s = Global.time[0][50];
		assertEquals(0.55e-3f * v * v / 2, box(main, R.id.textTarget)[7], 0.05);

		// the same shot in yards: 30 m zero, read at 50 m = 54.68 yd
		pref(main, R.id.metricCheckbox);
		type(main, R.id.editZR, "32.8084");
		float f = 50 / 0.9144f - 54;
		assertEquals(v, lerp(Global.velocity[0], f) * 0.3048f, 0.2);
		assertEquals(p, lerp(Global.poi[0], f) * 2.54f, 0.05);
		assertEquals(s, lerp(Global.time[0], f), 0.001);
	}

	private static float lerp(float[] a, float f) {
		return a[54] + (a[55] - a[54]) * f;
	}

	@Test
	public void velocityFallsAndDriftFollowsTheCrosswind() throws Exception {
		MainActivity main = launch();
		for (int r = 1; r <= Global.MaxR[0]; r++) {
			assertTrue(Global.velocity[0][r] < Global.velocity[0][r - 1]);
			assertTrue(Global.time[0][r] > Global.time[0][r - 1]);
		}
		// 5 mph from 90 deg, then from -90 deg: same drift on the other side; head wind or calm: none
		float d = Global.drift[0][50];
		assertTrue(Math.abs(d) > 1);
		type(main, R.id.editWA, "-90");
		assertEquals(-d, Global.drift[0][50], 1e-4);
		type(main, R.id.editWA, "0");
		assertEquals(0, Global.drift[0][Global.MaxR[0]], 0);
		set(main, R.id.editWA, "90");
		type(main, R.id.editWS, "0");
		assertEquals(0, Global.drift[0][Global.MaxR[0]], 0);
	}

	@Test
	public void altitudeSetsPressureAndBack() throws Exception {
		MainActivity main = launch();
		float sea = Global.velocity[0][50];
		type(main, R.id.editALT, "3000");
		// standard atmosphere: 26.82 inHg at 3000 ft for 29.92 at sea level
		assertEquals(26.82f * 29.95f / 29.92f, Global.PRES, 0.03);
		assertEquals(3000, Global.AltAtPressure(Global.PRES), 0.5);
		assertTrue(Global.velocity[0][50] > sea);
		type(main, R.id.editPRES, "29.95");
		assertEquals(0, Global.ALT, 0.5);
		assertEquals(sea, Global.velocity[0][50], 0.01);
		// the rounded text of an untouched box is no new entry: 28.50 inHg is 1366.8 ft, shown 1367
		type(main, R.id.editPRES, "28.50");
		type(main, R.id.editRH, "50");
		assertEquals(28.50f, Global.PRES, 1e-5);
		// 2000 ft is 27.848 inHg, shown 27.85
		type(main, R.id.editALT, "2000");
		type(main, R.id.editRH, "50");
		assertEquals("2000", text(main, R.id.editALT));
		assertEquals(2000, Global.ALT, 0);
	}
}
