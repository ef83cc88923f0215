package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The trajectory table, the compare table and the graphs. */
public class TablesGraphsTest extends AppTest {

	/** The rows of a table view, split into columns. */
	private static String[][] rows(Activity a) {
		String[] l = text(a, R.id.TextView02).split("\n");
		String[][] r = new String[l.length][];
		for (int i = 0; i < l.length; i++) r[i] = l[i].trim().split("\\s+");
		return r;
	}

	private static float num(String s) {
		return Float.parseFloat(s);
	}

	@Test
	public void tableShowsPoiDriftAndBallisticsInSteps() throws Exception {
		MainActivity main = launch();
		pref(main, R.id.cmDrift);
		click(main, R.id.butTABLES);
		pick(0);
		TableActivity t = (TableActivity) next(main);
		assertEquals("ChairGun - Table (POI mode)", t.getTitle());
		assertTrue(text(t, R.id.textCalibrationMag).contains("(Yard)   (in)"));
		click(t, R.id.butStep1);
		String[][] r = rows(t);
		assertEquals(Global.RetRange[0] + 2, r.length);
		assertEquals(r.length, ((TextView) t.findViewById(R.id.TextView02)).getMaxLines());	// every row in view
		assertEquals(0, num(r[40][1]), 0.005);	// the zero range
		for (int i = 1; i < r.length; i++) {
			assertEquals(String.valueOf(i), r[i][0]);
			assertEquals(-4 * num(r[i][3]), num(r[i][2]), 0.55);	// clicks = -MOA x 4 clicks/MOA
		}
		click(t, R.id.butStep25);
		r = rows(t);
		assertEquals((Global.RetRange[0] + 1) / 25 + 1, r.length);
		assertEquals("50", r[2][0]);

		// drift in cm with POI in inches: the header follows the drift setting
		click(t, R.id.butMode1);
		assertEquals("ChairGun - Table (Drift mode)", t.getTitle());
		assertTrue(text(t, R.id.textCalibrationMag).contains("(Yard)   (cm)"));
		assertEquals(Math.abs(Global.drift[0][50]) * 2.54f, num(rows(t)[2][1]), 0.005);

		click(t, R.id.butMode2);
		assertEquals("Projectile Weight = 8.44 Grain\n\n", text(t, R.id.textView3));
		r = rows(t);
		for (int i = 1; i < r.length; i++) {
			assertTrue(num(r[i][1]) < num(r[i - 1][1]) && num(r[i][4]) > num(r[i - 1][4]));
			assertEquals(8.44f / 7000 * num(r[i][1]) * num(r[i][1]) / 64.348f, num(r[i][2]), 0.02);
		}
		swipe(t, -200);
		assertEquals(1, Global.Mode);
	}

	@Test
	public void compareTableColumnsAndCompareModes() throws Exception {
		MainActivity main = launch();
		// setup #2: as #1 but BC 0.03 and zeroed at 25 yd
		swipe(main, -200);
		set(main, R.id.editMV, "780");
		set(main, R.id.editSH, "1.75");
		set(main, R.id.editBC, "0.03");
		type(main, R.id.editZR, "25");
		swipe(main, 200);
		click(main, R.id.butTABLES);
		pick(1);
		ActivityController<CompareTableActivity> cc = Robolectric.buildActivity(CompareTableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		CompareTableActivity c = cc.get();
		assertEquals("Compared by: Setup Values", text(c, R.id.textCompareMode));
		String[][] r = rows(c);
		assertEquals("40", r[8][0]);
		assertEquals(0, num(r[8][1]), 0.005);	// #1 zeroed at 40 yd
		assertEquals(0, num(r[5][2]), 0.005);	// #2 at 25 yd
		String[] heads = { "(in)", "(in)", "(ft/s)", "(fpe)", "(clk)" };
		float[] col = { Global.poi[1][40], Global.drift[1][40], Global.velocity[1][40], Global.Get_Energy(Global.velocity[1][40], Global.WT[1]), Global.clicks[1][40] };
		int[] ids = { R.id.butPOI, R.id.butDRIFT, R.id.butVELOCITY, R.id.butENERGY, R.id.butCLK };
		for (int m = 4; m >= 0; m--) {
			click(c, ids[m]);
			assertTrue(text(c, R.id.textCalibrationMag).endsWith(heads[m]));
			assertEquals(col[m], num(rows(c)[8][2]), m == 2 || m == 4 ? 0.5 : 0.005);
			if (m == 4) assertEquals("Inf", rows(c)[0][1]);
		}

		// header tap: hide #2, then compare modes
		click(c, R.id.textCalibrationMag);
		pick(0);
		assertFalse(text(c, R.id.textCalibrationMag).contains("#2"));
		assertEquals(4, rows(c)[8].length);
		click(c, R.id.textCalibrationMag);
		pick(0);
		click(c, R.id.textCalibrationMag);
		pick(4);
		assertEquals("Compared by: Same Zero Range", text(c, R.id.textCompareMode));
		assertEquals(0, num(rows(c)[8][2]), 0.005);
		// same barrel angle: the higher BC flies flatter than #1 all the way
		click(c, R.id.textCalibrationMag);
		pick(3);
		assertEquals("Compared by: Same Barrel Angle", text(c, R.id.textCompareMode));
		for (int i = 10; i <= 75; i++) assertTrue(Global.poi[1][i] > Global.poi[0][i]);
		// turned (recreated): the table opens on setup values again, and shows them
		c = cc.recreate().get();
		assertEquals("Compared by: Setup Values", text(c, R.id.textCompareMode));
		assertEquals(0, num(rows(c)[5][2]), 0.005);	// #2 at 25 yd
	}

	@Test
	public void graphsDrawSevenGraphsOverRangeAndSetups() throws Exception {
		MainActivity main = launch();
		// drift in cm; wind from the left; #4 with a low BC drifts most, but less than 2.54 times #1
		pref(main, R.id.cmDrift);
		type(main, R.id.editWA, "-90");
		swipe(main, 200);
		type(main, R.id.editBC, "0.012");
		swipe(main, -200);
		click(main, R.id.butGRAPHS);
		GraphsActivity g = (GraphsActivity) next(main);
		DrawGraph d = graph(g);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		assertEquals(50f, Global.xmax, 0);
		click(g, R.id.butRangePlus);
		assertEquals(75f, Global.xmax, 0);
		click(g, R.id.butRangeMinus);
		click(g, R.id.butRangeMinus);
		assertEquals(25f, Global.xmax, 0);
		assertFalse(g.findViewById(R.id.butRangeMinus).isEnabled());
		click(g, R.id.butRangePlus);
		click(g, R.id.butToggleLines);	// intercept lines off and on again
		assertFalse(Global.ShowLines);
		click(g, R.id.butToggleLines);
		d.onDraw(canvas);
		click(g, R.id.butToggleProfiles);
		assertTrue(Global.ShowALL);
		assertEquals("Current Setup", text(g, R.id.butToggleProfiles));
		assertFalse(g.findViewById(R.id.butToggleLines).isEnabled());
		axesHoldEverySetup(g, d, canvas, 2.54f);
		// plus runs up to the shown setups' common limit, set by #4's short range, and then stops
		for (int i = 0; i < 20; i++) click(g, R.id.butRangePlus);
		assertEquals(GraphsActivity.maxr[3], Global.xmax, 0);
		assertFalse(g.findViewById(R.id.butRangePlus).isEnabled());
		// hiding #4 lifts the limit; showing it again brings the range back within it
		click(g, R.id.textView1);
		pick(2);
		for (int i = 0; i < 20; i++) click(g, R.id.butRangePlus);
		assertTrue(Global.xmax > GraphsActivity.maxr[3]);
		click(g, R.id.textView1);
		pick(2);
		assertEquals(GraphsActivity.maxr[3], Global.xmax, 0);
		// title tap: compare by the same zero range, then the same barrel angle
		click(g, R.id.textView1);
		pick(4);
		for (int s = 0; s < 4; s++) assertEquals(0, Global.poi[s][40], 0.005);
		click(g, R.id.textView1);
		pick(5);
		assertEquals(2, Global.compareMode);
		d.onDraw(canvas);
	}

	@Test
	public void graphAxesHoldEveryCurveAtTheShortestRange() throws Exception {
		MainActivity main = launch();
		// #1 zeroed at 60 yd still rises at 25, and its 20.1 fpe lies just above a scale step; #4
		// with a low BC drifts most under the wind from the right
		set(main, R.id.editZR, "60");
		set(main, R.id.editWT, "9.05");
		type(main, R.id.editMV, "1001");
		swipe(main, 200);
		type(main, R.id.editBC, "0.012");
		swipe(main, -200);
		click(main, R.id.butGRAPHS);
		GraphsActivity g = (GraphsActivity) next(main);
		DrawGraph d = graph(g);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		click(g, R.id.butRangeMinus);
		assertEquals(25f, Global.xmax, 0);
		click(g, R.id.butToggleProfiles);
		axesHoldEverySetup(g, d, canvas, 1);
	}

	private static DrawGraph graph(GraphsActivity g) {
		return (DrawGraph) ((ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/** Each of the seven graphs in turn: its axis holds every setup's values, at the muzzle and at the range's end. */
	private static void axesHoldEverySetup(GraphsActivity g, DrawGraph d, Canvas canvas, float driftScale) {
		int r = (int) Global.xmax;
		for (int k = 1; k <= 7; k++) {
			swipe(g, 200);
			int n = k % 7;
			assertEquals("ChairGun - Graphs - " + Global.GraphName[n], g.getTitle());
			d.onDraw(canvas);
			for (int s = 0; s < 4; s++) {
				float[] v = { Global.poi[s][r], Global.drop[s][r], Global.velocity[s][0], Global.time[s][r],
						Global.Get_Energy(Global.velocity[s][0], Global.WT[s]), Global.clicks[s][r], Global.drift[s][r] * driftScale };
				assertTrue(Global.GraphName[n] + " #" + s, v[n] <= d.ymax && v[n] >= d.ymin);
			}
		}
	}
}
