package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clicks per MOA and the generic mil-dot magnification, from Toolbox > Calibration. */
public class CalibrationTest extends AppTest {

	private static int items() {
		return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount();
	}

	@Test
	public void clicksPerMoaFromMeasuredShiftIsStoredOnAccept() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butTOOLBOX);
		pick(2);
		assertEquals(1, items());	// no generic mil-dot calibration for reticle 0
		pick(0);
		CalcCPMOAActivity a = (CalcCPMOAActivity) next(main);
		// starts from the setup's clicks and POI at the target range
		assertEquals("50", text(a, R.id.editRange));
		assertEquals("4.0000", text(a, R.id.textCPMOAValue));
		type(a, R.id.editClicks, "10");
		type(a, R.id.editPOI, "2");
		type(a, R.id.editRange, "50");
		// 10 clicks moved the impact 2 in at 50 yd
		double moa = 2 / (50 * 36 * Math.tan(Math.PI / 10800));
		float shown = Float.parseFloat(text(a, R.id.textCPMOAValue));
		assertEquals(10 / moa, shown, 1e-3);
		float clicks = Global.clicks[0][60];
		// then 12 clicks typed and accepted with the field still focused, without Done
		a.findViewById(R.id.editClicks).requestFocus();
		set(a, R.id.editClicks, "12");
		click(a, R.id.butAccept);
		assertTrue(a.isFinishing());
		assertEquals(1.2f * shown, Global.CPMOA[0], 1e-3);
		assertEquals(clicks * 1.2f * shown / 4, Global.clicks[0][60], 1e-3);
	}

	@Test
	public void genericMilDotCalibrationStoresTrueMagnification() throws Exception {
		MainActivity main = launch();
		Global.RetID[0] = 14;	// chosen in the reticle picker
		click(main, R.id.butTOOLBOX);
		pick(2);
		assertEquals(2, items());
		pick(1);
		CalcTrueMDActivity a = (CalcTrueMDActivity) next(main);
		assertEquals("10.0 x", text(a, R.id.textTrueMDValue));	// the setup's GenCalMag
		type(a, R.id.editDots, "2.5");
		type(a, R.id.editPOI, "15");
		type(a, R.id.editRange, "100");
		type(a, R.id.editMAG, "12");
		// at 12x two and a half dots spanned 15 in at 100 yd, 1.6667 mil each: a dot spans 1 mil at 20x
		float mag = 12 * (15f / (100 * 36) * 1000 / 2.5f);
		assertEquals(String.format("%1.1f x", mag), text(a, R.id.textTrueMDValue));
		// then 6x typed and accepted with the field still focused, without Done
		a.findViewById(R.id.editMAG).requestFocus();
		set(a, R.id.editMAG, "6");
		click(a, R.id.butAccept);
		assertTrue(a.isFinishing());
		assertEquals(mag / 2, Global.GenCalMag[0], 1e-3);
	}
}
