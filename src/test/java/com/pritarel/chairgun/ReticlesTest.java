package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The reticle view, the reticle picker, the mil-dot rangefinder and the intercept rules. */
public class ReticlesTest extends AppTest {

	/** Keeps the texts and the last circle radius a view draws. */
	private static class Rec extends Canvas {
		final List<String> texts = new ArrayList<String>();
		float radius;

		Rec() {
			super(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String s, float x, float y, Paint p) {
			texts.add(s);
		}

		@Override
		public void drawCircle(float x, float y, float r, Paint p) {
			radius = r;
		}
	}

	private static Rec drawPOI(Activity poi) {
		Rec r = new Rec();
		((DrawView) poi.findViewById(R.id.overlay)).onDraw(r);
		return r;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void reticleViewModesFieldsSeekBarAndInterceptLabels() throws Exception {
		MainActivity main = launch();
		Global.ShowTarget = true;	// Preferences > show target
		POIActivity poi = openPOI(main).get();
		VerticalSeekBar bar = (VerticalSeekBar) poi.findViewById(R.id.verticalSeekbar);
		// opens on the main screen's target range, on a seek bar that runs to the reticle's range
		assertEquals("50", text(poi, R.id.editRange));
		assertEquals(50, bar.getProgress());
		assertEquals(Global.RetRange[0], bar.getMax());
		assertEquals("Standard Mil-Dot", text(poi, R.id.textReticleName));
		assertEquals(View.INVISIBLE, poi.findViewById(R.id.editTextCMAG).getVisibility());

		// intercepts: a near label and a far label per aim point the path meets, and the units
		Rec r = drawPOI(poi);
		int n = 2;
		for (int i = 0; i < 40; i++) {
			if (Global.Intercept[0][i] > 0) {
				n++;
				assertTrue(r.texts.contains(String.format("%1.1f", Global.Intercept[0][i])));
			}
			if (Global.Intercept[1][i] > 0) {
				n++;
				assertTrue(r.texts.contains(String.format("%1.0f", Global.Intercept[1][i])));
			}
		}
		assertEquals(n, r.texts.size());
		// the target is scaled to the screen like the dots (f = height / 480)
		float f = Global.screenHeight / 480f;
		assertEquals(Global.TS * 46 / Global.TR * Global.pixelsPerMoa[0] * f, r.radius, 0.01);

		// +drift: the drift at the centre dot's far intercept, in inches
		click(poi, R.id.butDrift);
		assertEquals("ChairGun - Reticles - (Intercepts + Drift)", poi.getTitle().toString());
		r = drawPOI(poi);
		assertTrue(r.texts.contains(String.format("%1.1f", Global.drift[0][Math.round(Global.Intercept[1][4])])));
		assertTrue(r.texts.contains("Inch"));
		click(poi, R.id.butPOI);
		assertEquals(1, Global.ShowDrift);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// rangefinder: 3.6 in spans 4 mil (centre to lowest dot) at 25 yd, 2 mil at 50, 1 mil at 100
		click(poi, R.id.butRangefinder);
		assertEquals("M.D.R.F.", text(poi, R.id.butRangefinder));
		assertEquals("Target", text(poi, R.id.textViewAngle));
		assertEquals("3.6", text(poi, R.id.editTextAngle));
		r = drawPOI(poi);
		assertTrue(r.texts.containsAll(Arrays.asList("25", "50", "100", "Datum")));
		click(poi, R.id.butIntercepts);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// fields: magnification within the reticle's range, range within 5..RetRange, incline within ±75
		type(poi, R.id.editTextMAG, "30");
		assertEquals("9.0", text(poi, R.id.editTextMAG));
		type(poi, R.id.editRange, "2");
		assertEquals(5, Global.TR);
		type(poi, R.id.editRange, "30");
		assertEquals(30, bar.getProgress());
		float farZero = Global.Intercept[1][4];
		type(poi, R.id.editTextAngle, "90");
		assertEquals("75", text(poi, R.id.editTextAngle));
		// on a slope less gravity acts across the sight line, so the far zero moves out
		assertTrue(Global.Intercept[1][4] > farZero + 1);

		// dragging the seek bar: the top is RetRange, a quarter down about 3/4 of it
		int max = bar.getMax();
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 4f, 0));
		assertEquals(max * 0.75, Global.TR, 1);
		assertEquals(String.valueOf(Global.TR), text(poi, R.id.editRange));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 0, 0));
		assertEquals(max, Global.TR);
	}

	@Test
	public void reticleNameOpensPickerThatSetsReticleAndResetsMagnification() throws Exception {
		MainActivity main = launch();
		ActivityController<POIActivity> c = openPOI(main);
		POIActivity poi = c.get();
		type(poi, R.id.editTextMAG, "5");
		click(poi, R.id.textReticleName);
		NewReticleActivity pick = (NewReticleActivity) next(poi);
		ListView list = pick.getListView();
		assertEquals(" Generic Mil-Dot", list.getAdapter().getItem(3));
		shadowOf(list).performItemClick(3);
		assertTrue(pick.isFinishing());
		assertEquals(14, Global.RetID[0]);
		c.pause().resume();
		assertEquals("Generic Mil-Dot", text(poi, R.id.textReticleName));
		assertEquals(String.format("%1.1f", Global.CalMag[14]), text(poi, R.id.editTextMAG));
		// the generic mil-dot's calibration magnification is the setup's own
		assertEquals(View.VISIBLE, poi.findViewById(R.id.editTextCMAG).getVisibility());
		type(poi, R.id.editTextCMAG, "12");
		assertEquals(12, Global.GenCalMag[0], 0);
		assertEquals(12, Global.CalMag[14], 0);
	}

	@Test
	public void milDotRangefinderGivesRangeFromTargetSizeMagnificationAndDots() throws Exception {
		MainActivity main = launch();
		POIActivity poi = openPOI(main).get();
		click(poi, R.id.butRangefinder);
		click(poi, R.id.butRangefinder);
		MDRFActivity rf = (MDRFActivity) next(poi);
		assertEquals("(Calibrated @ 9.0x)", text(rf, R.id.textCalibrationMag));
		Button b20 = (Button) rf.findViewById(R.id.but20);
		assertEquals("Mil-Dot FT Target Size = 20", hint(b20));
		click(rf, R.id.but20);
		assertEquals(Color.RED, b20.getCurrentTextColor());
		type(rf, R.id.editMAG, "4.5");
		// a typed count stays as typed: the seek bar takes the nearest step
		type(rf, R.id.editSpanned, "1.3");
		assertEquals("1.3", text(rf, R.id.editSpanned));
		assertEquals(12, ((VerticalSeekBar) rf.findViewById(R.id.verticalSeekbar)).getProgress());
		// at half the calibration magnification a dot spans 2 mil: 20 mm over 2.6 mil is 7.7 m
		Rec r = new Rec();
		((MDRFDraw) rf.findViewById(R.id.overlay)).onDraw(r);
		float m = 20f / (1.3f * 9 / 4.5f);
		assertTrue(r.texts.contains(String.format("    %1.1f m", m)));
		assertTrue(r.texts.contains(String.format("    %1.1f Yard", m / 0.9144f)));
	}

	@Test
	public void genericMilDotRangeUsesEachSetupsOwnCalibration() throws Exception {
		MainActivity main = launch();
		for (int s = 0; s < 2; s++) {
			Global.RetID[s] = 14;
			Global.MAG[s] = 10;
			Global.GenCalMag[s] = 10 + 10 * s;
		}
		swipe(main, -200);	// setup 1 current
		Global.fillArrays();
		int own = Global.RetRange[1];
		assertTrue(own < Global.MaxR[1] - 2);
		swipe(main, 200);
		Global.fillArrays();
		assertEquals(own, Global.RetRange[1]);
	}

	@Test
	public void interceptsMeetTheZerosScaleWithMagnificationAndBoundTheRange() throws Exception {
		MainActivity main = launch();
		POIActivity poi = openPOI(main).get();
		float[] far = Global.Intercept[1].clone();
		// the centre aim point (row 4) is met where the path crosses the line of sight
		assertEquals(Global.NZR[0], Global.Intercept[0][4], 0.1);
		assertEquals(Global.FZR[0], far[4], 0.1);
		assertEquals(Global.ZR[0], far[4], 0.1);
		for (int i = 5; i <= 8; i++)
			assertTrue(far[i] > far[i - 1]);
		// the range runs to the lowest dot's far intercept
		type(poi, R.id.editRange, "999");
		assertEquals(String.valueOf((int) far[8]), text(poi, R.id.editRange));

		// second focal plane: at half the calibration magnification a dot spans twice its angle
		type(poi, R.id.editTextMAG, "4.5");
		assertEquals(far[6], Global.Intercept[1][5], 0);
		assertEquals(far[8], Global.Intercept[1][6], 0);
		assertEquals(far[4], Global.Intercept[1][4], 0);

		// first focal plane: the dots keep their angle at any magnification
		Global.RetID[0] = 8;
		Global.fillInterceptArray(0);
		far = Global.Intercept[1].clone();
		Global.MAG[0] = 10;
		Global.fillInterceptArray(0);
		assertTrue(far[6] > 0);
		assertEquals(far[6], Global.Intercept[1][6], 0);

		// a flat shooter never falls to the lowest dot (row 10): the range stops at MaxR - 2
		type(main, R.id.editMV, "4000");
		type(main, R.id.editBC, "1.1");
		assertEquals(0, Global.Intercept[1][10], 0);
		assertEquals(Global.MaxR[0] - 2, Global.RetRange[0]);
	}
}
